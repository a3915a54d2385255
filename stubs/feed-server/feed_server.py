#!/usr/bin/env python3
# Stands in for the app's two servers: the channel feed (base URL .../feed/) and the
# SeeMe API (base URL .../api/v4/), plus tiny HTML pages (and .png pictures) under /pages/.
# Standard library only; state is kept in memory. Usage: feed_server.py [--port N]
import argparse
import json
import os
import sys
import struct
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

SETTINGS_FILE = os.path.join(os.path.dirname(os.path.abspath(__file__)), "settings.json")
PREFIXES = ("/feed/", "/api/v4/")

lock = threading.Lock()
ads_anchor = {}   # udid -> time (ms) of the last ad shown, or of the first request if none yet


class FormError(Exception):
    pass


def png(width, height, rgb):
    """A solid-colour PNG: the pictures (push pictures, the radio background) the pages name."""
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    rows = b"".join(b"\0" + bytes(rgb) * width for _ in range(height))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def fill(value, base):
    # Replaces the {base} placeholder in settings strings with this server's own address.
    if isinstance(value, str):
        return value.replace("{base}", base)
    if isinstance(value, list):
        return [fill(v, base) for v in value]
    if isinstance(value, dict):
        return {k: fill(v, base) for k, v in value.items()}
    return value


def need(form, name):
    if name not in form:
        raise FormError("missing field: " + name)
    return form[name]


def chk_version(form, s):
    return s["config"]


def fb_login(form, s):
    udid = need(form, "udid")
    login = need(form, "login")
    if login not in ("0", "1"):
        raise FormError("login must be 0 or 1")
    fb_id, fb_name = form.get("fb_id", ""), form.get("fb_name", "")
    return {"POST_fb_id": fb_id, "POST_fb_name": fb_name, "POST_udid": udid, "Post_login": login,
            "fb_login": "1" if login == "1" else "0", "fb_logout": "0" if login == "1" else "1"}


def live_ads(form, s):
    udid = need(form, "udid")
    if need(form, "is_first") not in ("yes", "no"):
        raise FormError("is_first must be yes or no")
    try:
        now = int(need(form, "time"))
    except ValueError:
        raise FormError("time must be milliseconds")
    every_ms = int(s["live_ads_every_seconds"]) * 1000
    with lock:
        anchor = ads_anchor.get(udid)
        if anchor is None:
            show = s["live_ads_on_first_request"]
        else:
            show = every_ms > 0 and now - anchor >= every_ms
        show = bool(s["live_ads_enabled"] and show)
        if show or anchor is None:
            ads_anchor[udid] = now
        anchor = ads_anchor[udid]
    return {"is_live_ads_show": "true" if show else "false",
            "googleimaurl": s["live_ads_ima_tag_url"] if show else "",
            "input_time": str(now),
            "live_next_ads": str(anchor + every_ms) if every_ms > 0 else "",
            "live_delay_ads": str(s["live_ads_every_seconds"]),
            "user_agent": s["live_ads_user_agent"]}


def open_fcm(form, s):
    message_id = need(form, "message_id")
    if not message_id:
        raise FormError("empty message_id")
    return {"status": "success"}


def clips(form, s):
    # The app sends seeme_vdo_id as "<id>/access".
    clip_id = need(form, "seeme_vdo_id")
    if clip_id.endswith("/access"):
        clip_id = clip_id[:-len("/access")]
    if not clip_id:
        raise FormError("empty seeme_vdo_id")
    return {"data": {"status": "false" if clip_id in s["blocked_clip_ids"] else "true"}}


ROUTES = {"chk-version-drm1.php": chk_version, "feed-chk-facebook-login.php": fb_login,
          "feed-chk-liveads.php": live_ads, "notification/fcm/update_opened.php": open_fcm,
          "clips": clips}


class Handler(BaseHTTPRequestHandler):
    settings = {}

    def log_message(self, fmt, *args):
        pass

    def send(self, code, body, ctype):
        data = body if isinstance(body, bytes) else body.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def send_json(self, code, obj):
        self.send(code, json.dumps(obj, ensure_ascii=False), "application/json; charset=utf-8")

    def read_form(self):
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length) if length > 0 else b""
        return {k: v[0] for k, v in parse_qs(raw.decode("utf-8"), keep_blank_values=True).items()}

    def base(self):
        return "http://127.0.0.1:%d" % self.server.server_address[1]

    def handle_any(self, method):
        path = self.path.split("?", 1)[0]
        s = fill(self.settings, self.base())
        form = {}
        try:
            if method == "POST":
                form = self.read_form()
            sys.stderr.write("%s %s %s\n" % (method, path, json.dumps(form, ensure_ascii=False)))
            sys.stderr.flush()
            if path.startswith("/pages/") and path.endswith(".png"):
                self.send(200, png(64, 36, (0x1e, 0x6f, 0xb4)), "image/png")
                return
            if path.startswith("/pages/"):
                self.send(200, "<!DOCTYPE html><html><head><title>%s</title></head>"
                          "<body><p>%s</p></body></html>\n" % (path, path), "text/html; charset=utf-8")
                return
            prefix = next((p for p in PREFIXES if path.startswith(p)), None)
            if method != "POST" or prefix is None:
                self.send_json(404, {"error": "not found"})
                return
            rest = path[len(prefix):]
            if rest in ROUTES:
                self.send_json(200, ROUTES[rest](form, s))
            else:
                self.send_json(404, {"error": "not found"})
        except FormError as e:
            sys.stderr.write("%s %s -> 400 %s\n" % (method, path, e))
            self.send_json(400, {"error": str(e)})

    def do_GET(self):
        self.handle_any("GET")

    def do_POST(self):
        self.handle_any("POST")


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=8029)
    args = parser.parse_args()
    with open(SETTINGS_FILE, encoding="utf-8") as f:
        Handler.settings = json.load(f)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("feed server listening on http://127.0.0.1:%d/" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
