"""Request / Downloader / Uploader stand-in endpoints (survey D sections 1.B, 1.C, 1.G, 4.2).

/echo/any              any method: answers {"method", "path", "query", "headers", "body", "json", "form",
                       "signatureOk"} (signatureOk: the "signature" header equals hex SHA-256 of
                       timestamp + signed text + last 4 characters of deviceId, null when no signature came; the
                       app signs the JSON text of its parameter, which is the body of a JSON POST; a form POST
                       sends the members as fields, so each order and reading of them is tried)
/echo/status?code=N    answers status N with a plain-text body "status N" (not a JSON object)
/files/transfer/<name>?size=N[&slow=1]   (name: small.bin, big.bin or report.pdf)
                       N deterministic bytes (byte i = i % 251) with Content-Length; "Range: bytes=a-" gives 206
                       with the rest and Content-Range; slow=1 sends 4 KiB chunks 20 ms apart
/upload/multipart      multipart/form-data POST: stores and answers {"code": "0", "fields": {name: value},
                       "files": {name: {"filename", "contentType", "size", "md5"}}}
/stub/transfer/store?name=X   the stored document X (e.g. gateway_events_t0001, transfer_uploads), or []
"""
import email.parser, email.policy, hashlib, itertools, json, time


def _headers(req):
    return {k: v for k, v in req.headers.items()}


def _signed_texts(req, text):
    """The texts the app may have signed. A form POST carries the JSON members as fields in no set order, a string
    member as its text and any other as its JSON text: each order (up to 6 fields) and reading is tried."""
    if not req.form:
        return [text]
    members = []
    for name, value in req.form.items():
        readings = [json.dumps(value, ensure_ascii=False)]
        try:
            if not isinstance(json.loads(value), str):
                readings.append(value)
        except ValueError:
            pass
        members.append([json.dumps(name, ensure_ascii=False) + ":" + r for r in readings])
    orders = itertools.permutations(members) if len(members) <= 6 else [members]
    return ("{" + ",".join(m) + "}" for order in orders for m in itertools.product(*order))


def echo(req):
    text = req.body.decode("utf-8", "replace")
    sig, ok = req.headers.get("signature"), None
    if sig:
        device = req.headers.get("deviceId") or ""
        ok = any(sig.lower() == hashlib.sha256((str(req.headers.get("timestamp")) + signed + device[-4:])
                                              .encode("utf-8")).hexdigest() for signed in _signed_texts(req, text))
    return 200, {"method": req.method, "path": req.path, "query": req.query, "headers": _headers(req),
                 "body": text, "json": req.json, "form": req.form, "signatureOk": ok}


def status(req):
    code = int(req.query.get("code", "500"))
    return code, "status %d" % code


def _content(size):
    return bytes(i % 251 for i in range(size))


def transfer_file(req):
    data = _content(int(req.query.get("size", "65536")))
    name = req.path.rsplit("/", 1)[-1]
    start = 0
    rng = req.headers.get("Range")
    code, headers = 200, {"Accept-Ranges": "bytes",
                          "Content-Disposition": 'attachment; filename="%s"' % name}
    if rng and rng.startswith("bytes="):
        start = int(rng[len("bytes="):].split("-")[0] or 0)
        if start >= len(data):
            return 416, "range not satisfiable", {"Content-Range": "bytes */%d" % len(data)}
        code = 206
        headers["Content-Range"] = "bytes %d-%d/%d" % (start, len(data) - 1, len(data))
    rest = data[start:]
    log = req.store.get("transfer_ranges", [])
    log.append({"name": name, "range": rng})
    req.store.put("transfer_ranges", log)
    if req.query.get("slow") != "1":
        return code, rest, headers

    def chunks():
        for i in range(0, len(rest), 4096):
            time.sleep(0.02)
            yield rest[i:i + 4096]
    headers["Content-Length"] = str(len(rest))
    headers["Content-Type"] = "application/octet-stream"
    return code, chunks(), headers


def multipart(req):
    ctype = req.headers.get("Content-Type") or ""
    if not ctype.startswith("multipart/form-data"):
        return 400, {"code": "400", "message": "not multipart: " + ctype}
    msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
        b"Content-Type: " + ctype.encode("latin-1") + b"\r\n\r\n" + req.body)
    fields, files = {}, {}
    for part in msg.iter_parts():
        name = part.get_param("name", header="content-disposition")
        payload = part.get_payload(decode=True) or b""
        filename = part.get_filename()
        if filename is None:
            fields[name] = payload.decode("utf-8")
        else:
            files[name] = {"filename": filename, "contentType": part.get_content_type(), "size": len(payload),
                           "md5": hashlib.md5(payload).hexdigest()}
    answer = {"code": "0", "fields": fields, "files": files}
    got = req.store.get("transfer_uploads", [])
    got.append(answer)
    req.store.put("transfer_uploads", got)
    return 200, answer


def stored(req):
    return 200, req.store.get(req.query.get("name", ""), [])




ROUTES = {
    "/echo/any": echo,
    "/echo/status": status,
    "/upload/multipart": multipart,
    "/stub/transfer/store": stored,
}
for _name in ("small.bin", "big.bin", "report.pdf"):
    ROUTES["/files/transfer/" + _name] = transfer_file
