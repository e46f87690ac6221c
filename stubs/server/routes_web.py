"""Stand-in endpoints for the web container's H5 plugins: MyFilePlugin.downloadFile posts form fields (its
"encodeParam", URL-decoded by the app) to a file URL and saves the answer. /web/file/<name> answers a text file
built from the posted fields, so the saved file shows what the server got."""


def download(req):
    name = req.path.rsplit("/", 1)[-1]
    if req.method != "POST" or not name:
        return 405, "POST a file name"
    lines = ["file %s" % name] + ["%s=%s" % (k, req.form[k]) for k in sorted(req.form)]
    return 200, ("\n".join(lines) + "\n").encode("utf-8"), {"Content-Type": "application/octet-stream"}


ROUTES = {"/web/file/report.txt": download}
