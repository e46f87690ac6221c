"""Gateway stand-in (client.properties address_gateway = <server>/yump-mgw/; survey D section 4.1): the app-upgrade
check, the offline web-package list, the package zips and the APK (with Content-Length and a real MD5), the event-log
collectors t0001/t0002, the statistics collector at the bare address (client.properties statics: the Statics records)
and the authorisation-agreement upload ebank/T01015. What a collector gets is stored: /stub/transfer/store?name=
gateway_events_t0001, gateway_events_t0002 or gateway_statics reads it.

State (kept in the store as document "gateway"): no release and no packages until a test sets them.
POST /stub/gateway/state with a JSON object:
  {"release": {"versionName": "9.0.0", "versionCode": 99, "upgradeFlag": "1"|"2"}}   the current app release (null: none)
  {"package": {"moduleNm": "oa-app", "offId": 2, "files": {"index.html": "..."}, "offType": 2, "upgradeFlag": "1"|"2",
               "md5": "<optional, to serve a wrong one>"}}                           adds one offline package
  {"packages": []}                                                                  drops every package
  {"offlineReply": {...}}                        answer the offline-package list with this body instead (null: computed)
The upgrade check offers the release when its versionCode is above the app's (header appVer "<name>-<code>"); the
offline list holds, per module, the newest package whose offId is above the one the app sends in offPkg.
"""
import base64, hashlib, io, json, zipfile

G = "/yump-mgw/"
APP_ID = "10000004"


def _state(req):
    return req.store.get("gateway", {"release": None, "packages": []})


def _zip(files):
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as z:
        for name, text in sorted(files.items()):
            z.writestr(name, text)
    return buf.getvalue()


def set_state(req):
    state = _state(req)
    body = req.json or {}
    if "release" in body:
        state["release"] = body["release"]
    if "packages" in body:
        state["packages"] = body["packages"]
    if "offlineReply" in body:
        state["offlineReply"] = body["offlineReply"]
    if body.get("package"):
        p = dict(body["package"])
        data = _zip(p.pop("files", {}))
        p["zip"] = base64.b64encode(data).decode("ascii")
        p.setdefault("md5", hashlib.md5(data).hexdigest())
        p.setdefault("offType", 2)
        p.setdefault("upgradeFlag", "2")
        state["packages"].append(p)
    req.store.put("gateway", state)
    return 200, {"code": "0", "data": state["release"]}


def _app_version_code(req):
    ver = req.headers.get("appVer") or ""
    try:
        return int(ver.rsplit("-", 1)[1])
    except (IndexError, ValueError):
        return -1


def app_upgrade(req):
    release = _state(req)["release"]
    if release and int(release.get("versionCode", 0)) > _app_version_code(req):
        data = {"fileUrl": req.base + "yump-mgw/files/yuoa.apk", "upgradeFlag": str(release.get("upgradeFlag", "2")),
                "versionName": release.get("versionName", "")}
        return 200, {"code": "0", "message": "success", "data": data}
    return 200, {"code": "0", "message": "no new version", "data": {}}


def _apk_bytes(release):
    return ("APK stand-in " + json.dumps(release, sort_keys=True)).encode("utf-8")


def apk(req):
    release = _state(req)["release"]
    if not release:
        return 404, {"code": "404", "message": "no release"}
    return 200, _apk_bytes(release)


def _num(value):
    try:
        return int(value)
    except (TypeError, ValueError):
        return 0


def offline_upgrade(req):
    if _state(req).get("offlineReply") is not None:
        return 200, _state(req)["offlineReply"]
    body = req.json or {}
    try:
        local = json.loads(body.get("offPkg") or "{}")
    except ValueError:
        local = {}
    newest = {}
    for p in _state(req)["packages"]:
        if int(p["offId"]) > _num(local.get(p["moduleNm"])):
            if p["moduleNm"] not in newest or int(p["offId"]) > int(newest[p["moduleNm"]]["offId"]):
                newest[p["moduleNm"]] = p
    data = [{"appId": req.headers.get("appId") or APP_ID, "md5": p["md5"], "moduleNm": p["moduleNm"],
             "offDesc": p.get("offDesc", ""), "offId": int(p["offId"]), "offType": int(p["offType"]),
             "upgradeFlag": p["upgradeFlag"],
             "offUrl": req.base + "yump-mgw/files/offline.zip?moduleNm=%s&offId=%s" % (p["moduleNm"], p["offId"])}
            for p in newest.values()]
    return 200, {"code": "0", "message": "success", "data": data}


def offline_zip(req):
    for p in _state(req)["packages"]:
        if p["moduleNm"] == req.query.get("moduleNm") and str(p["offId"]) == req.query.get("offId"):
            return 200, base64.b64decode(p["zip"])
    return 404, {"code": "404", "message": "no such package"}


def _collector(name):
    def handler(req):
        got = req.store.get(name, [])
        got.append(req.json if req.json is not None else req.body.decode("utf-8", "replace"))
        req.store.put(name, got)
        return 200, {"code": "0", "message": "success"}
    return handler


def agreement(req):
    got = req.store.get("gateway_agreements", [])
    got.append(req.json)
    req.store.put("gateway_agreements", got)
    return 200, {"code": "0", "message": "success", "data": {}}


ROUTES = {
    "/stub/gateway/state": set_state,
    G: _collector("gateway_statics"),
    G + "api/pubapp/upgrade": app_upgrade,
    G + "files/yuoa.apk": apk,
    G + "api/puboffline/upgrade": offline_upgrade,
    G + "files/offline.zip": offline_zip,
    G + "log/log-collector/t0001": _collector("gateway_events_t0001"),
    G + "log/log-collector/t0002": _collector("gateway_events_t0002"),
    G + APP_ID + "/ebank/T01015": agreement,
}
