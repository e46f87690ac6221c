"""OA server stand-in, punch card (survey A section 4.1 H11-H14): clock addresses in the map's bounds, punches,
the face check of a punch and the user's face photo. Requests are post2 calls: form field `json` DES-encrypted with
the user's torlarioEnceyKey (decoded by routes_oa); answers are {"code":0,"msg":...,"data":...}.

Rules it keeps:
- checkUserAndGetCoordinate answers the clock addresses whose centre lies in the asked box, today's punch flags and
  the server time; when the face check is on and the user has no collected face it answers code 1001.
- punchTheClock stores one punch per user, day and kind (0 on work, 1 off work; a new one overwrites). A punch at a
  listed address must lie within its radius (0 means 200 m); an off-site punch (isOrderClock 1) needs a remark.
  With the face check on it answers isFaceRecognition 1 and the punch waits for faceRecognition.
- faceRecognition takes a JPEG for a stored punch and marks the punch checked; saveFace stores the user's face.
POST /stub/punch/state with {name: value} replaces a shipped document (addresses, config {"faceCheck": bool}) or
clears what the app stored (punches, faces: null); GET /stub/punch/records answers {"punches": [...], "faces": {...}}.
"""
import base64, copy, math, os, sys, time, uuid

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
import routes_oa  # noqa: E402  (post2 decoding and sessions of the OA login)

DEFAULT_RADIUS = 200
EARTH_RADIUS = 6378137.0

DEFAULTS = {
    "addresses": [
        {"id": "CA01", "latitude": "39.915119", "longitude": "116.403963", "radius": 300, "addressRemark": "总部大楼",
         "beforClock": 1, "customerName": "示例单位", "goToWorkTime": "09:00", "goOffWorkTime": "18:00"},
        {"id": "CA02", "latitude": "39.916200", "longitude": "116.405100", "radius": 0, "addressRemark": "总部二号楼",
         "beforClock": 0, "customerName": "示例单位", "goToWorkTime": "09:00", "goOffWorkTime": "18:00"},
        {"id": "CA03", "latitude": "31.230416", "longitude": "121.473701", "radius": 500, "addressRemark": "上海分部",
         "beforClock": 1, "customerName": "示例单位", "goToWorkTime": "09:30", "goOffWorkTime": "18:30"},
    ],
    "config": {"faceCheck": False},
    "punches": [],
    "faces": {},
}


def _doc(req, name):
    value = req.store.get("punch_" + name, None)
    return copy.deepcopy(DEFAULTS[name]) if value is None else value


def _ok(data):
    return 200, {"code": 0, "msg": "success", "data": data}


def _fail(msg, code=1):
    return 200, {"code": code, "msg": msg}


def _user(params):
    return params["_user"]


def _post2(handler):
    def wrapped(req):
        user, params = routes_oa.decode_post2(req)
        if user is None:
            return 200, {"code": 401, "msg": "用户未登录，请先登录"}
        params["_user"] = user
        return handler(req, params)
    return wrapped


def distance(lat1, lon1, lat2, lon2):
    """Great-circle distance in metres."""
    p1, p2 = math.radians(lat1), math.radians(lat2)
    dp, dl = p2 - p1, math.radians(lon2 - lon1)
    h = math.sin(dp / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
    return 2 * EARTH_RADIUS * math.asin(min(1.0, math.sqrt(h)))


def _today():
    return time.strftime("%Y-%m-%d")


def _is_jpeg(data):
    return data[:3] == b"\xff\xd8\xff"


def _decode_image(text):
    try:
        data = base64.b64decode(text or "", validate=False)
    except Exception:
        return None
    return data if _is_jpeg(data) else None


def coordinate(req, params):
    user = _user(params)
    if _doc(req, "config").get("faceCheck") and user not in _doc(req, "faces"):
        return _fail("您还未采集人脸信息，是否前往采集？", 1001)
    try:
        lat_s, lon_s = float(params["latitudeStart"]), float(params["longitudeStart"])
        lat_e, lon_e = float(params["latitudeEnd"]), float(params["longitudeEnd"])
    except (KeyError, TypeError, ValueError):
        return _fail("坐标范围参数错误")
    lat_lo, lat_hi = min(lat_s, lat_e), max(lat_s, lat_e)
    lon_lo, lon_hi = min(lon_s, lon_e), max(lon_s, lon_e)
    inside = [a for a in _doc(req, "addresses")
              if lat_lo <= float(a["latitude"]) <= lat_hi and lon_lo <= float(a["longitude"]) <= lon_hi]
    today = [p for p in _doc(req, "punches") if p["user"] == user and p["date"] == _today()]
    return _ok({"systemTime": str(int(time.time() * 1000)),
                "isGoToWorkClock": 1 if any(p["kind"] == "0" for p in today) else 0,
                "isGoOffWorkClock": 1 if any(p["kind"] == "1" for p in today) else 0,
                "clockAddressList": inside})


def punch(req, params):
    user = _user(params)
    kind = str(params.get("goToOffWork"))
    if kind not in ("0", "1"):
        return _fail("打卡类型错误")
    try:
        lat, lon = float(params.get("latitude")), float(params.get("longitude"))
    except (TypeError, ValueError):
        return _fail("未获取到打卡位置")
    order = str(params.get("isOrderClock")) == "1"
    remark = (params.get("orderClockRemark") or "").strip()
    address_id = params.get("clockAddressId") or ""
    if order:
        if not remark:
            return _fail("不在打卡范围内，请填写打卡备注")
    else:
        address = next((a for a in _doc(req, "addresses") if str(a["id"]) == str(address_id)), None)
        if address is None:
            return _fail("打卡地点不存在")
        radius = int(address.get("radius") or 0) or DEFAULT_RADIUS
        if distance(lat, lon, float(address["latitude"]), float(address["longitude"])) > radius:
            return _fail("不在打卡范围内")
    face_check = bool(_doc(req, "config").get("faceCheck"))
    record = {"id": uuid.uuid4().hex, "user": user, "date": _today(), "time": time.strftime("%H:%M:%S"),
              "kind": kind, "latitude": lat, "longitude": lon, "clockAddressId": "" if order else address_id,
              "clockAddress": params.get("clockAddress") or "", "hasClockAddress": str(params.get("hasClockAddress")),
              "isOrderClock": "1" if order else "0", "orderClockRemark": remark if order else "",
              "faceRecognition": "waiting" if face_check else "none"}
    punches = [p for p in _doc(req, "punches")
               if not (p["user"] == user and p["date"] == record["date"] and p["kind"] == kind)]
    punches.append(record)
    req.store.put("punch_punches", punches)
    return _ok({"id": record["id"], "isFaceRecognition": 1 if face_check else 0})


def face_recognition(req, params):
    user = _user(params)
    punches = _doc(req, "punches")
    record = next((p for p in punches if p["id"] == params.get("id") and p["user"] == user), None)
    if record is None:
        return _fail("打卡记录不存在")
    image = _decode_image(params.get("faceFileBase64"))
    if image is None:
        return _fail("人脸图片无效")
    if user not in _doc(req, "faces"):
        return _fail("未采集人脸信息", 1001)
    record["faceRecognition"] = "passed"
    record["faceImageBytes"] = len(image)
    req.store.put("punch_punches", punches)
    return _ok({})


def save_face(req, params):
    user = _user(params)
    file_type = (params.get("fileType") or "").lower()
    if file_type not in ("jpg", "jpeg"):
        return _fail("不支持的图片类型: " + file_type)
    image = _decode_image(params.get("base64Code"))
    if image is None:
        return _fail("人脸图片无效")
    faces = _doc(req, "faces")
    faces[user] = {"fileType": file_type, "bytes": len(image), "time": time.strftime("%Y-%m-%d %H:%M:%S")}
    req.store.put("punch_faces", faces)
    return _ok({})


def set_state(req):
    for name, value in (req.json or {}).items():
        if name not in DEFAULTS:
            return 400, {"code": 400, "msg": "unknown document " + name}
        req.store.put("punch_" + name, value)
    return 200, {"code": 0}


def records(req):
    return 200, {"punches": _doc(req, "punches"), "faces": _doc(req, "faces")}


ROUTES = {
    "/torlarioClockApp/Clock/checkUserAndGetCoordinate": _post2(coordinate),
    "/torlarioClockApp/ClockRecord/punchTheClock": _post2(punch),
    "/torlarioClockApp/ClockRecord/faceRecognition": _post2(face_recognition),
    "/torlarioClockApp/FaceRecognition/saveFace": _post2(save_face),
    "/stub/punch/state": set_state,
    "/stub/punch/records": records,
}
