#!/usr/bin/env python3
"""Stand-in for the servers the app talks to: the OA server (YUOAConfig URLs) and the gateway
(client.properties address_gateway, statics). One process on 127.0.0.1.

Every module routes_*.py beside this file adds its endpoints: ROUTES = {"/full/path": handler}, where
handler(req) returns (status, body) or (status, body, headers) with body a dict/list (sent as JSON), str, bytes
or a generator of bytes chunks (then headers gives Content-Length; each chunk is flushed). req has method, path,
query, headers, body (bytes), form (dict of url-encoded fields), json (parsed body or None), store (Store),
base (this server's http URL ending in "/").

    python3 stubs/server/server.py [--port N] [--tls-port N] [--data DIR]

prints "PORT <n>" (and "TLS_PORT <n>") once listening; stops when its standard input closes.
"""
import glob, importlib.util, json, os, ssl, sys, threading, traceback, urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))


class Store:
    """Named JSON documents kept in the data folder, so what the app saves survives the server."""

    def __init__(self, folder):
        self.folder = folder
        self.lock = threading.RLock()
        os.makedirs(folder, exist_ok=True)

    def get(self, name, default):
        with self.lock:
            path = os.path.join(self.folder, name + ".json")
            if not os.path.exists(path):
                return default
            with open(path, encoding="utf-8") as f:
                return json.load(f)

    def put(self, name, value):
        with self.lock:
            with open(os.path.join(self.folder, name + ".json"), "w", encoding="utf-8") as f:
                json.dump(value, f, ensure_ascii=False)


ROUTES = {}
for module_path in sorted(glob.glob(os.path.join(HERE, "routes_*.py"))):
    spec = importlib.util.spec_from_file_location(os.path.basename(module_path)[:-3], module_path)
    module = importlib.util.module_from_spec(spec)
    spec.loader.exec_module(module)
    ROUTES.update(module.ROUTES)


class Request:
    pass


def make_handler(store, base):
    class Handler(BaseHTTPRequestHandler):
        protocol_version = "HTTP/1.1"

        def log_message(self, fmt, *args):
            sys.stderr.write("stub-server: " + (fmt % args) + "\n")

        def handle_any(self):
            url = urllib.parse.urlsplit(self.path)
            req = Request()
            req.method, req.path, req.headers, req.store, req.base = self.command, url.path, self.headers, store, base
            req.query = dict(urllib.parse.parse_qsl(url.query))
            length = int(self.headers.get("Content-Length") or 0)
            req.body = self.rfile.read(length) if length else b""
            text = req.body.decode("utf-8", "replace")
            req.form = dict(urllib.parse.parse_qsl(text, keep_blank_values=True)) if "urlencoded" in (self.headers.get("Content-Type") or "") else {}
            try:
                req.json = json.loads(text) if text.strip()[:1] in ("{", "[") else None
            except ValueError:
                req.json = None
            handler, extra = ROUTES.get(req.path), []
            if handler is None:
                status, body = 404, {"code": 404, "msg": "no such endpoint: " + req.path}
            else:
                try:
                    status, body, *extra = handler(req)
                except Exception as e:  # report the fault to the app as a server error
                    traceback.print_exc()
                    status, body = 500, {"code": 500, "msg": str(e)}
            headers = extra[0] if extra else {}
            if hasattr(body, "__next__"):
                self.send_response(status)
                for name, value in headers.items():
                    self.send_header(name, value)
                self.end_headers()
                try:
                    for chunk in body:
                        self.wfile.write(chunk)
                        self.wfile.flush()
                except (BrokenPipeError, ConnectionResetError):  # the client stopped reading
                    self.close_connection = True
                return
            if isinstance(body, (dict, list)):
                data, ctype = json.dumps(body, ensure_ascii=False).encode("utf-8"), "application/json;charset=utf-8"
            elif isinstance(body, str):
                data, ctype = body.encode("utf-8"), "text/plain;charset=utf-8"
            else:
                data, ctype = body, "application/octet-stream"
            self.send_response(status)
            self.send_header("Content-Type", ctype)
            self.send_header("Content-Length", str(len(data)))
            for name, value in headers.items():
                self.send_header(name, value)
            self.end_headers()
            if self.command != "HEAD":
                self.wfile.write(data)

        do_GET = do_POST = do_PUT = do_DELETE = do_HEAD = do_PATCH = handle_any

    return Handler


def main():
    args = dict(zip(sys.argv[1::2], sys.argv[2::2]))
    store = Store(args.get("--data", os.path.join(HERE, "..", "..", "target", "stub-server-data")))
    http = ThreadingHTTPServer(("127.0.0.1", int(args.get("--port", 0))), None)
    base = "http://127.0.0.1:%d/" % http.server_address[1]
    http.RequestHandlerClass = make_handler(store, base)
    threading.Thread(target=http.serve_forever, daemon=True).start()
    print("PORT %d" % http.server_address[1], flush=True)
    if "--tls-port" in args:
        tls = ThreadingHTTPServer(("127.0.0.1", int(args["--tls-port"])), make_handler(store, base))
        context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        context.load_cert_chain(os.path.join(HERE, "..", "..", "src", "main", "res", "raw", "ca_root"),
                                os.path.join(HERE, "server.key"))
        tls.socket = context.wrap_socket(tls.socket, server_side=True)
        threading.Thread(target=tls.serve_forever, daemon=True).start()
        print("TLS_PORT %d" % tls.server_address[1], flush=True)
    sys.stdin.read()


if __name__ == "__main__":
    main()
