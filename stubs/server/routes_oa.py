"""OA server stand-in (YUOAConfig.URL_BASE): login, old-system session, user detail, gesture and fingerprint
passwords, error mail.

Request encoding shared with the app's cn.com.torlario.yuoa.utils.DESUtil: the form field `json` holds
Base64(DES/ECB/PKCS5Padding(JSON text)), key = first 8 UTF-8 bytes of the key text (zero-padded). The login
request uses the key "YX@login" (YUOAConfig.LOGIN_SID); later requests (post2) use the torlarioEnceyKey this
server issues at login. Answers are {"code":0,"msg":...,"data":...}.

Users ship in USERS; what the app sets (gesture hash, fingerprint hash, first-login flag, counters) and the
sessions are kept in the store ("oa_users", "oa_sessions"), so they survive the server.
"""
import base64, hashlib, json, secrets

try:
    from cryptography.hazmat.decrepit.ciphers.algorithms import TripleDES
except ImportError:  # older cryptography
    from cryptography.hazmat.primitives.ciphers.algorithms import TripleDES
from cryptography.hazmat.primitives import padding
from cryptography.hazmat.primitives.ciphers import Cipher, modes

LOGIN_KEY = "YX@login"

# loginname -> shipped record; "password" is the plain account password
USERS = {
    "zhangsan": {"password": "123456", "userNo": "U0001", "userName": "张三", "torlarioId": "T0001",
                 "isFirstLogin": "N", "hasPwdFacial": "N"},
    "lisi": {"password": "abc123", "userNo": "U0002", "userName": "李四", "torlarioId": "T0002",
             "isFirstLogin": "Y", "hasPwdFacial": "N"},
    "wangwu": {"password": "ww2024", "userNo": "U0003", "userName": "王五", "torlarioId": "T0003",
               "isFirstLogin": "N", "hasPwdFacial": "N"},
}


def _des(key):
    k = key.encode("utf-8")[:8].ljust(8, b"\0")
    return Cipher(TripleDES(k * 3), modes.ECB())


def des_encrypt(text, key):
    padder = padding.PKCS7(64).padder()
    data = padder.update(text.encode("utf-8")) + padder.finalize()
    enc = _des(key).encryptor()
    return base64.b64encode(enc.update(data) + enc.finalize()).decode("ascii")


def des_decrypt(text, key):
    dec = _des(key).decryptor()
    data = dec.update(base64.b64decode(text)) + dec.finalize()
    unpadder = padding.PKCS7(64).unpadder()
    return (unpadder.update(data) + unpadder.finalize()).decode("utf-8")


def md5(text):
    return hashlib.md5(text.encode("utf-8")).hexdigest()


def user_state(store, loginname):
    """The shipped record merged with what the server stored for this user (None if unknown)."""
    if loginname not in USERS:
        return None
    state = dict(USERS[loginname])
    state.setdefault("passwordHand", "")
    state.setdefault("passwordFingerprint", "")
    state.setdefault("showFingerprintTimes", 0)
    state.update(store.get("oa_users", {}).get(loginname, {}))
    return state


def save_state(store, loginname, **changes):
    with store.lock:
        users = store.get("oa_users", {})
        users.setdefault(loginname, {}).update(changes)
        store.put("oa_users", users)


def ok(data=None, msg="success"):
    return 200, {"code": 0, "msg": msg, "data": data if data is not None else {}}


def fail(code, msg):
    return 200, {"code": code, "msg": msg}


def login(req):
    try:
        params = json.loads(des_decrypt(req.form.get("json", ""), LOGIN_KEY))
    except Exception:
        return fail(1001, "请求参数无法解析")
    name = params.get("loginname", "")
    pwd = params.get("password", "")
    ptype = str(params.get("passwordtype", "0"))
    user = user_state(req.store, name)
    if user is None:
        return fail(1002, "用户不存在")
    if ptype == "0":
        good = pwd == user["password"]
        msg = "用户名或密码错误"
    elif ptype == "1":
        good = bool(user["passwordHand"]) and pwd == user["passwordHand"]
        msg = "手势密码错误" if user["passwordHand"] else "未设置手势密码"
    elif ptype == "2":
        good = bool(user["passwordFingerprint"]) and pwd == user["passwordFingerprint"]
        msg = "指纹验证失败" if user["passwordFingerprint"] else "未开启指纹登录"
    else:
        good, msg = False, "不支持的登录方式"
    if not good:
        return fail(1003, msg)
    key = secrets.token_hex(8)
    yx_seid = secrets.token_hex(8)
    with req.store.lock:
        sessions = req.store.get("oa_sessions", {})
        sessions[key] = {"loginname": name, "YX_SEID": yx_seid, "YX_SID": secrets.token_hex(8),
                         "tokenNum": params.get("tokenNum", ""), "deviceType": params.get("deviceType", ""),
                         "model": params.get("model", ""), "appVersion": params.get("appVersion", "")}
        req.store.put("oa_sessions", sessions)
    times = int(user["showFingerprintTimes"])
    if user["passwordFingerprint"] == "":
        save_state(req.store, name, showFingerprintTimes=times + 1)
    return ok({
        "hasPwdHand": "Y" if user["passwordHand"] else "N",
        "isFirstLogin": user["isFirstLogin"],
        "userNo": user["userNo"],
        "torlarioEnceyKey": key,
        "hasPwdFacial": user["hasPwdFacial"],
        "torlarioId": user["torlarioId"],
        "hasPwdFingerprint": "Y" if user["passwordFingerprint"] else "N",
        "userName": user["userName"],
        "YX_SEID": yx_seid,
        "YX_SDID": "",
        "showFingerprintTimes": str(times),
    }, "登录成功")


def app_login_old(req):
    torlario_id = (req.form.get("json") or "").strip()
    for key, session in reversed(list(req.store.get("oa_sessions", {}).items())):  # the newest session first
        user = USERS.get(session["loginname"])
        if user and user["torlarioId"] == torlario_id:
            return 200, {"result": "true", "success": "true", "loginFlag": "1",
                         "YX_SID": session["YX_SID"], "YX_SEID": session["YX_SEID"]}
    return 200, {"result": "false", "success": "false", "msg": "会话不存在"}


def decode_post2(req):
    """(loginname, params) of a post2 request: its `json` field is decrypted with the key of a live session."""
    field = req.form.get("json", "")
    for key, session in req.store.get("oa_sessions", {}).items():
        try:
            params = json.loads(des_decrypt(field, key))
        except Exception:
            continue
        if isinstance(params, dict) and params.get("yusysSystemCoreParam1") == session["loginname"]:
            return session["loginname"], params
    return None, None


def needs_login(handler):
    def wrapped(req):
        name, params = decode_post2(req)
        if name is None:
            return fail(401, "用户未登录，请先登录")
        return handler(req, name, params)
    return wrapped


@needs_login
def user_detail(req, name, params):
    user = user_state(req.store, name)
    return ok({"userNo": user["userNo"], "userName": user["userName"], "loginName": name,
               "headPortraitList": [{"filePath": "/avatar/%s.png" % user["userNo"]}]})


@needs_login
def update_password_hand(req, name, params):
    hand = params.get("passwordHand", "")
    if len(hand) != 32:
        return fail(1004, "手势密码格式错误")
    save_state(req.store, name, passwordHand=hand, isFirstLogin="N")
    return ok(msg="手势密码设置成功")


@needs_login
def save_password_fingerprint(req, name, params):
    value = params.get("passwordFingerprint", "")
    if len(value) != 32:
        return fail(1005, "指纹密码格式错误")
    save_state(req.store, name, passwordFingerprint=value)
    return ok(msg="指纹设置成功")


def send_error_mail(req):
    with req.store.lock:
        mails = req.store.get("oa_error_mails", [])
        mails.append(dict(req.form))
        req.store.put("oa_error_mails", mails)
    return ok(msg="邮件已发送")


ROUTES = {
    "/companyApp/main/torlarioLogin": login,
    "/yxapp/main/appLogin.do": app_login_old,
    "/torlarioApp/TorlarioUser/getTorlarioUserDetail": user_detail,
    "/torlarioApp/TorlarioUser/updatePasswordHand": update_password_hand,
    "/torlarioApp/TorlarioUser/savePasswordFingerprint": save_password_fingerprint,
    "/companyApp/TorlarioVersion/sendErrorMail": send_error_mail,
}
