"""OA server stand-in, home tabs (survey A section 4.1 H6-H10; H3 user detail is in routes_oa): to-do menu, app grid
and its saved order, front-page notices and questionnaires. Requests are post2 calls: form field `json` DES-encrypted with
the user's torlarioEnceyKey (decoded by routes_oa); answers are plain JSON {"code":0,"msg":...,"data":...}.

The data it ships is below (DEFAULTS); what the app saves (app order, filled questionnaires) is kept in the store.
POST /stub/home/state with a JSON object {name: value} replaces a shipped document (names: todo, apps, adv) so a test
can choose the state it needs; {name: null} goes back to the shipped one. Icons are served under /files/applet/, the
shipped users' avatars (the user detail's /avatar/<userNo>.png under URL_FILE) as grey placeholders under /files/avatar/.
"""
import copy, os, struct, sys, zlib

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
import routes_oa  # noqa: E402  (post2 decoding and sessions of the OA login)

DEFAULTS = {
    "todo": [
        {"menuName": "行政审批", "menuNum": "T01", "children": [
            {"menuName": "请假审批", "menuNum": "T0101", "todoNum": "2"},
            {"menuName": "用印申请", "menuNum": "T0102", "todoNum": "1"}]},
        {"menuName": "财务审批", "menuNum": "T02", "children": [
            {"menuName": "报销审批", "menuNum": "T0201", "todoNum": "4"},
            {"menuName": "借款审批", "menuNum": "T0202", "todoNum": "0"}]},
    ],
    "apps": [
        {"menuNum": "A01", "menuName": "考勤打卡", "remark": "上下班打卡", "url": "punchTheClock", "filePath": "/applet/A01.png", "isShow": "1", "orderNum": "1"},
        {"menuNum": "A02", "menuName": "通讯录", "remark": "同事联系方式", "url": "addressBook", "filePath": "/applet/A02.png", "isShow": "1", "orderNum": "2"},
        {"menuNum": "A03", "menuName": "公告", "remark": "公司公告", "url": "notice", "filePath": "/applet/A03.png", "isShow": "1", "orderNum": "3"},
        {"menuNum": "A04", "menuName": "会议室", "remark": "会议室预订", "url": "meetingRoom", "filePath": "/applet/missing.png", "isShow": "1", "orderNum": "4"},
        {"menuNum": "A05", "menuName": "日程", "remark": "我的日程", "url": "schedule", "filePath": "/applet/A05.png", "isShow": "1", "orderNum": "5"},
        {"menuNum": "A06", "menuName": "用车", "remark": "公务用车申请", "url": "carApply", "filePath": "/applet/A06.png", "isShow": "0", "orderNum": "6"},
        {"menuNum": "A07", "menuName": "工资条", "remark": "月度工资明细", "url": "salary", "filePath": "/applet/A07.png", "isShow": "0", "orderNum": "7"},
    ],
    "adv": {"notice": [], "ques": []},
}

ICON_COLOURS = {"A01": (0xE5, 0x39, 0x35), "A02": (0x1E, 0x88, 0xE5), "A03": (0xFB, 0x8C, 0x00),
                "A05": (0x43, 0xA0, 0x47), "A06": (0x8E, 0x24, 0xAA), "A07": (0x00, 0x89, 0x7B)}


def _png(rgb, size=48):
    raw = b"".join(b"\x00" + bytes(rgb) * size for _ in range(size))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def _doc(req, name):
    value = req.store.get("home_" + name, None)
    return copy.deepcopy(DEFAULTS[name]) if value is None else value


def _ok(data):
    return 200, {"code": 0, "msg": "success", "data": data}


def _post2(handler):
    """Decodes the post2 `json` field; an unknown key/user answers the app's not-logged-in message."""
    def wrapped(req):
        user, params = routes_oa.decode_post2(req)
        if user is None:
            return 200, {"code": 401, "msg": "用户未登录，请先登录"}
        return handler(req, params)
    return wrapped


def todo_menu(req, params):
    return _ok(_doc(req, "todo"))


def _app_item(app):
    return {k: app[k] for k in ("orderNum", "remark", "menuName", "menuNum", "filePath", "url")}


def resources(req, params):
    if str(params.get("parentNum")) != "10":
        return 200, {"code": 1, "msg": "parentNum error"}
    apps = sorted(_doc(req, "apps"), key=lambda a: int(a["orderNum"]))
    return _ok({"showApp": [_app_item(a) for a in apps if a["isShow"] == "1"],
                "unShowApp": [_app_item(a) for a in apps if a["isShow"] != "1"]})


def save_config(req, params):
    import json
    config = json.loads(params.get("applicationConfig") or "[]")
    apps = {a["menuNum"]: a for a in _doc(req, "apps")}
    for item in config:
        app = apps.get(item.get("menuNum"))
        if app is None:
            return 200, {"code": 1, "msg": "未知应用: %s" % item.get("menuNum")}
        app["isShow"] = "1" if item.get("isShow") == "1" else "0"
        app["orderNum"] = str(int(item.get("orderNum")))
    req.store.put("home_apps", list(apps.values()))
    return _ok({})


def front_page(req, params):
    adv = _doc(req, "adv")
    filled = set((req.store.get("home_ques_filled", None) or []))
    return _ok({"notice": [n for n in adv.get("notice", []) if n.get("ID") not in filled],
                "ques": adv.get("ques", [])})


def ques_filled(req, params):
    import json
    filled = (req.store.get("home_ques_filled", None) or [])
    for item in json.loads(params.get("filled") or "[]"):
        if item.get("quesId") not in filled:
            filled.append(item.get("quesId"))
    req.store.put("home_ques_filled", filled)
    return _ok({})


def set_state(req):
    for name, value in (req.json or {}).items():
        if name not in DEFAULTS and name != "ques_filled":
            return 400, {"code": 400, "msg": "unknown document " + name}
        req.store.put("home_" + name, value)
    return 200, {"code": 0}


def icon(menu_num):
    return lambda req: (200, _png(ICON_COLOURS[menu_num]))


ROUTES = {
    "/torlarioApp/torlarioTodo/getTodoApprovalMenu": _post2(todo_menu),
    "/torlarioApp/torlarioResource/getResources": _post2(resources),
    "/torlarioApp/torlarioResource/saveApplicationConfig": _post2(save_config),
    "/companyNotificationApp/questionnaireApp/queryQuestionnaireInfoInFrontPage": _post2(front_page),
    "/companyNotificationApp/questionnaireApp/savePubTQuesFilled": _post2(ques_filled),
    "/stub/home/state": set_state,
    "/stub/home/records": lambda req: (200, {"apps": _doc(req, "apps"), "ques_filled": (req.store.get("home_ques_filled", None) or [])}),
}
for _num in ICON_COLOURS:
    ROUTES["/files/applet/%s.png" % _num] = icon(_num)
for _user in routes_oa.USERS.values():
    ROUTES["/files/avatar/%s.png" % _user["userNo"]] = lambda req: (200, _png((0x9E, 0x9E, 0x9E)))
