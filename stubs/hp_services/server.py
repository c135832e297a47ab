"""Stand-in replacement for the hp_services backend server that the app talks to,
for local runs and tests here. Data comes from data.json beside this file.

Run:  python3 stubs/hp_services/server.py PORT     (default port 8089, binds 127.0.0.1)

The app reaches it as an HTTPS proxy (JVM https.proxyHost/https.proxyPort): each CONNECT
is answered here with TLS as the host itself, with the key and certificate in tls.pem (the
same in tls.p12, which the JVM trusts). Plain HTTP requests, in absolute form or plain
paths, work as well.
"""
import json
import os
import ssl
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
SCHOOLS = {s["code"]: s for s in DATA["schools"]}
FCM_TOKENS = {}  # (school_code, student_id) -> fcm token, in memory only
LOCK = threading.Lock()
PREFIX = "/hp_services/"
TLS = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
TLS.load_cert_chain(os.path.join(HERE, "tls.pem"))


def fail(msg):
    return {"status": "0", "msg": msg}


def ok(results):
    return {"status": "1", "results": results}


def find_student(school, student_id):
    return next((s for s in school["students"] if s["student_id"] == student_id), None)


def login(school, f):
    st = next((s for s in school["students"] if s["mobile"] == f.get("student_mobile")
               and s["password"] == f.get("student_password")), None)
    if st is None:
        return fail("Invalid mobile number or password")
    with LOCK:
        FCM_TOKENS[(school["code"], st["student_id"])] = f.get("fcm_token", "")
    keys = ["student_id", "student_rfid", "standardid", "divisionid", "student_image",
            "student_address", "Standard", "Division", "student_name"]
    data = {k: st[k] for k in keys}
    data["student_mobile"] = st["mobile"]
    return {"status": "1", "msg": "Login successful", "data": data}


def version(school, f):
    try:
        v = int(f.get("version", "").strip())
    except ValueError:
        return fail("Invalid version")
    if v < int(school["min_version"]):
        return fail("A new version of the app is available, please update")
    return {"status": "1", "msg": "Version is up to date"}


def logout(school, f):
    st = find_student(school, f.get("student_id"))
    if st is None:
        return fail("Invalid student")
    with LOCK:
        FCM_TOKENS.pop((school["code"], st["student_id"]), None)
    return {"status": "1", "msg": "Logout successful"}


def notification_type(school, f):
    return ok([{"id": t["id"], "name": t["name"]} for t in school["notification_types"]])


def notification(school, f):
    div, cat = f.get("division_id"), f.get("notification_id", "0") or "0"
    return ok([{"title": n["title"], "description": n["description"], "date": n["date"]}
               for n in school["notifications"]
               if n["division_id"] == div and (cat == "0" or n["type_id"] == cat)])


def teacher_notifications(school, f):
    sid = f.get("student_id")
    return ok([{k: n[k] for k in ("title", "description", "date", "image")}
               for n in school["teacher_notifications"] if n["student_id"] == sid])


def attendance(school, f):
    st = find_student(school, f.get("student_id"))
    if st is None:
        return fail("Invalid student")
    day = f.get("attendance_date", "").strip()
    recs = [a for a in school["attendance"]
            if a["student_id"] == st["student_id"] and (not day or a["date"] == day)]
    recs.sort(key=lambda a: (a["date"], a["time"]), reverse=True)
    return ok([{"student_name": st["student_name"], "student_image": st["student_image"],
                "attendance_date": a["date"], "attendance_time": a["time"],
                "attendance_status": a["status"]} for a in recs])


def homework(school, f):
    div = f.get("division_id")
    return ok([{k: h[k] for k in ("title", "description", "date", "image")}
               for h in school["homework"] if h["division_id"] == div])


def event(school, f):
    return ok([{k: e[k] for k in ("name", "date", "description", "image")}
               for e in school["events"]])


ENDPOINTS = {
    "login.php": login, "version.php": version, "logout.php": logout,
    "notification-type.php": notification_type, "notification.php": notification,
    "student-teacher-notification-list.php": teacher_notifications,
    "attendance.php": attendance, "homework.php": homework, "event.php": event,
}


class Handler(BaseHTTPRequestHandler):
    def send(self, code, body, ctype):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def not_found(self):
        self.send(404, b'{"status":"0","msg":"Not found"}', "application/json")

    def do_CONNECT(self):
        self.send_response(200)
        self.end_headers()
        self.connection = TLS.wrap_socket(self.connection, server_side=True)
        self.rfile = self.connection.makefile("rb")
        self.wfile = self.connection.makefile("wb")
        self.close_connection = False

    def do_GET(self):
        path = urlsplit(self.path).path
        name = path[len(PREFIX + "images/"):] if path.startswith(PREFIX + "images/") else ""
        file = os.path.join(HERE, "images", name)
        if not name or "/" in name or name.startswith(".") or not os.path.isfile(file):
            return self.not_found()
        with open(file, "rb") as fh:
            self.send(200, fh.read(), "image/png")

    def do_POST(self):
        path = urlsplit(self.path).path
        handler = ENDPOINTS.get(path[len(PREFIX):]) if path.startswith(PREFIX) else None
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length).decode("utf-8", "replace") if length else ""
        if handler is None:
            return self.not_found()
        fields = {k: v[0] for k, v in parse_qs(raw, keep_blank_values=True).items()}
        school = SCHOOLS.get(fields.get("school_code", "").strip())
        result = handler(school, fields) if school else fail("Invalid school code")
        self.send(200, json.dumps(result).encode("utf-8"), "application/json")

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8089
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("hp_services stand-in listening on http://127.0.0.1:%d" % port, flush=True)
    server.serve_forever()
