#!/usr/bin/env python3
"""Stand-in replacement for the app's backend -- NOT the real service.

Small in-memory JSON API (FastAPI-style errors: {"detail": "..."}) for running and testing the
Android app locally; Python 3 standard library only. State lives in memory and is lost on exit;
seed data (users, known threats, official domains, brands, suspicious TLDs) comes from api_data.json.

Usage: python3 stubs/api_server.py [--port 8000] [--token-ttl 900] [--data FILE]   (binds 127.0.0.1)
"""
import argparse
import hashlib
import json
import os
import re
import secrets
import threading
import time
from datetime import datetime, timedelta, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

LEVELS = [  # (lowest score, risk_level, explanation.short)
    (80, "critical", "{d} es una amenaza conocida o muy probable; no ingreses a este sitio."),
    (60, "dangerous", "{d} es probablemente peligroso; te recomendamos no continuar."),
    (40, "suspicious", "{d} tiene características sospechosas; evitá ingresar datos personales."),
    (20, "low", "{d} presenta algunas señales menores; navegá con precaución."),
    (0, "safe", "No encontramos señales de riesgo en {d}."),
]
EDUCATION = {
    "phishing": "Los sitios de phishing imitan a marcas conocidas para robar contraseñas y datos bancarios. "
                "Revisá siempre la dirección completa y escribí vos mismo la del sitio oficial.",
    "malware": "Este sitio puede instalar programas maliciosos. No descargues archivos ni apps "
               "fuera de las tiendas oficiales.",
    "scam": "Desconfiá de premios, sorteos u ofertas demasiado buenas: suelen ser estafas para "
            "obtener dinero o datos personales.",
    None: "Ante la duda, no ingreses datos personales ni contraseñas y verificá la dirección del sitio "
          "antes de continuar.",
}


class ApiError(Exception):
    def __init__(self, status, detail):
        super().__init__(detail)
        self.status, self.detail = status, detail


def hash_pw(password, salt=None):
    salt = salt or secrets.token_hex(8)
    return salt + "$" + hashlib.pbkdf2_hmac("sha256", password.encode(), salt.encode(), 10000).hex()


class State:
    def __init__(self, data, token_ttl):
        self.data, self.ttl = data, token_ttl
        self.lock = threading.Lock()
        self.users = {}     # id -> user dict
        self.access = {}    # token -> (user_id, expires_at)
        self.refresh = {}   # token -> user_id
        self.alerts = []
        self.next_alert_id = 1
        self.checks = 0
        self.threats_detected = 0
        for seed in data.get("users", []):
            self.add_user(seed)

    def add_user(self, u):
        uid = len(self.users) + 1
        self.users[uid] = {"id": uid, "email": u["email"].strip().lower(), "pw": hash_pw(u["password"]),
                           "display_name": u["display_name"].strip(), "country": u.get("country") or "AR",
                           "phone": u.get("phone"), "role": u.get("role", "member"),
                           "trust_score": u.get("trust_score", 0.5),
                           "reports_submitted": u.get("reports_submitted", 0),
                           "family_id": u.get("family_id")}
        return self.users[uid]

    def by_email(self, email):
        return next((u for u in self.users.values() if u["email"] == email.lower()), None)

    def issue_tokens(self, uid):
        access, refresh = secrets.token_urlsafe(32), secrets.token_urlsafe(32)
        self.access[access] = (uid, time.time() + self.ttl)
        self.refresh[refresh] = uid
        return {"access_token": access, "refresh_token": refresh, "token_type": "bearer"}

    def user_for(self, headers, required=True):
        """The signed-in user; 401 for a bad bearer token, and without one unless not required."""
        scheme, _, token = headers.get("Authorization", "").partition(" ")
        token, error = token.strip(), None
        entry = self.access.get(token) if scheme.lower() == "bearer" else None
        if scheme.lower() != "bearer" or not token:
            error = "No autenticado"
        elif entry and entry[1] < time.time():
            error = "Token expirado"
        elif not entry or entry[0] not in self.users:
            error = "Token inválido"
        if error and (required or token):
            raise ApiError(401, error)
        return None if error else self.users[entry[0]]


def parse_domain(url):
    raw = url.strip()
    has_scheme = "://" in raw
    parts = urlsplit(raw if has_scheme else "//" + raw)
    host = (parts.hostname or "").rstrip(".").lower()
    return host, (parts.scheme.lower() if has_scheme else "")


def matches(domain, base):
    return domain == base or domain.endswith("." + base)


def score_url(data, url):
    domain, scheme = parse_domain(url)
    if not domain:
        raise ApiError(422, "La URL no es válida")
    threats, labels = data.get("threats", {}), domain.split(".")
    suffixes = [".".join(labels[i:]) for i in range(len(labels))]  # the domain and its parents
    known = next((threats[d] for d in suffixes if d in threats), None)
    indicators, safe_url, reports, whitelisted = [], None, None, False
    if known:
        score, threat_type, safe_url = float(known["score"]), known.get("threat_type"), known.get("safe_url")
        reports = known.get("community_reports", 0)
        indicators.append("El dominio figura en nuestra base de amenazas conocidas")
        if known.get("brand"):
            indicators.append(f"Imita a la marca «{known['brand']}»")
    elif any(matches(domain, o) for o in data.get("official", [])):
        score, threat_type, whitelisted = 0.0, None, True
        indicators.append("Dominio oficial verificado")
    else:
        points, brand_hit = 0, None
        is_ip = domain.replace(".", "").isdigit() or ":" in domain  # IPv4 or IPv6 literal
        rules = [
            (is_ip, 35, "La dirección es una IP en lugar de un nombre de dominio"),
            ("@" in url, 25, "La URL contiene «@», un truco para ocultar el destino real"),
            ("xn--" in domain, 30, "El dominio usa punycode (caracteres que imitan a otros)"),
            (domain.replace("xn--", "").count("-") >= 3, 15, "El dominio tiene muchos guiones"),
            (not is_ip and len(labels) >= 4, 15, "El dominio tiene muchos niveles de subdominio"),
            (not is_ip and labels[-1] in data.get("suspicious_tlds", []), 20,
             f"La extensión «.{labels[-1]}» es frecuente en sitios maliciosos"),
        ]
        for brand, official in data.get("brands", {}).items():
            if brand in domain and not matches(domain, official):
                brand_hit = (brand, official)
                rules.append((True, 40, f"Usa la marca «{brand}» pero no es su sitio oficial ({official})"))
                break
        rules.append((scheme == "http", 10, "La conexión no está cifrada (http)"))
        for fired, pts, text in rules:
            if fired:
                points += pts
                indicators.append(text)
        score = float(min(points, 100))
        threat_type = None if score < 40 else ("phishing" if brand_hit else "suspicious")
        if brand_hit:
            safe_url = "https://www." + brand_hit[1]
    level, short = next((name, text) for floor, name, text in LEVELS if score >= floor)
    return {
        "domain": domain, "risk_score": score, "risk_level": level, "threat_type": threat_type,
        "is_whitelisted": whitelisted,
        "explanation": {
            "short": short.format(d=domain), "indicators": indicators,
            "education": EDUCATION.get(threat_type, EDUCATION[None]) if score >= 40 else None,
            "safe_url": safe_url,
        },
        "sources": {"known_db": known is not None, "google_safe_browsing": None,
                    "community_reports": reports, "ml_prediction": None},
    }


ALERT_FIELDS = ("id", "domain", "risk_score", "explanation_short", "source", "is_read", "created_at")


def require(body, *fields):
    missing = [f for f in fields if not isinstance(body.get(f), str) or not body[f].strip()]
    if missing:
        raise ApiError(422, "Faltan campos obligatorios: " + ", ".join(missing))


def h_register(st, req):
    b = req.body()
    require(b, "email", "password", "display_name")
    if st.by_email(b["email"].strip()):
        raise ApiError(400, "El email ya está registrado")
    u = st.add_user({k: b.get(k) for k in ("email", "password", "display_name", "country", "phone")})
    return st.issue_tokens(u["id"])


def h_login(st, req):
    b = req.body()
    require(b, "email", "password")
    u = st.by_email(b["email"].strip())
    if not u or hash_pw(b["password"], u["pw"].split("$")[0]) != u["pw"]:
        raise ApiError(401, "Email o contraseña incorrectos")
    return st.issue_tokens(u["id"])


def h_refresh(st, req):
    b = req.body()
    require(b, "refresh_token")
    uid = st.refresh.pop(b["refresh_token"], None)
    if uid is None or uid not in st.users:
        raise ApiError(401, "Refresh token inválido o ya utilizado")
    return st.issue_tokens(uid)


def h_me(st, req):
    u = st.user_for(req.headers)
    return {k: u[k] for k in ("id", "email", "display_name", "country", "role", "trust_score")}


def h_check(st, req):
    b = req.body()
    require(b, "url")
    user = st.user_for(req.headers, required=False)
    result = score_url(st.data, b["url"])
    st.checks += 1
    if result["risk_score"] >= 70:
        st.threats_detected += 1
    if user and result["risk_score"] >= 40:
        created = datetime.now(timezone.utc)
        st.alerts.append({"id": st.next_alert_id, "user_id": user["id"], "domain": result["domain"],
                          "risk_score": result["risk_score"],
                          "explanation_short": result["explanation"]["short"],
                          "source": str(b.get("source") or "unknown"), "is_read": False,
                          "created_at": created.strftime("%Y-%m-%d %H:%M:%S"), "_ts": created})
        st.next_alert_id += 1
    return result


def user_alerts(st, uid):
    return [a for a in st.alerts if a["user_id"] == uid]


def h_alerts(st, req):
    u = st.user_for(req.headers)
    try:
        limit = int(req.query.get("limit", ["50"])[0])
    except ValueError:
        raise ApiError(422, "El parámetro limit debe ser un número entero")
    unread_only = req.query.get("unread_only", ["false"])[0].lower() in ("true", "1", "yes")
    items = [a for a in reversed(user_alerts(st, u["id"])) if not (unread_only and a["is_read"])]
    return [{k: a[k] for k in ALERT_FIELDS} for a in items[:max(limit, 0)]]


def h_count(st, req):
    u = st.user_for(req.headers)
    return {"unread": sum(1 for a in user_alerts(st, u["id"]) if not a["is_read"])}


def h_read(st, req, alert_id):
    u = st.user_for(req.headers)
    alert = next((a for a in user_alerts(st, u["id"]) if a["id"] == int(alert_id)), None)
    if not alert:
        raise ApiError(404, "Alerta no encontrada")
    alert["is_read"] = True
    return {"message": "Alerta marcada como leída"}


def h_read_all(st, req):
    u = st.user_for(req.headers)
    unread = [a for a in user_alerts(st, u["id"]) if not a["is_read"]]
    for a in unread:
        a["is_read"] = True
    return {"message": f"{len(unread)} alertas marcadas como leídas"}


def global_stats(st):
    confirmed = sum(t.get("community_reports", 0) for t in st.data.get("threats", {}).values())
    return {"total_threats_detected": st.threats_detected, "community_reports_confirmed": confirmed}


def h_dashboard(st, req):
    u = st.user_for(req.headers)
    week_ago = datetime.now(timezone.utc) - timedelta(days=7)

    def week(uid):
        return sum(1 for a in user_alerts(st, uid) if a["_ts"] >= week_ago)

    family = None
    if u["family_id"] is not None:
        members = [m for m in st.users.values() if m["family_id"] == u["family_id"]]
        family = {"member_count": len(members), "alerts_this_week": sum(week(m["id"]) for m in members)}
    return {"user": {"alerts_this_week": week(u["id"]), "alerts_total": len(user_alerts(st, u["id"])),
                     "reports_submitted": u["reports_submitted"], "trust_score": u["trust_score"]},
            "family": family, "global": global_stats(st)}


ROUTES = [
    ("POST", r"/auth/register", h_register), ("POST", r"/auth/login", h_login),
    ("POST", r"/auth/refresh", h_refresh), ("GET", r"/auth/me", h_me),
    ("POST", r"/check/url", h_check),
    ("GET", r"/alerts", h_alerts), ("GET", r"/alerts/count", h_count),
    ("PUT", r"/alerts/read-all", h_read_all), ("PUT", r"/alerts/(\d+)/read", h_read),
    ("GET", r"/dashboard", h_dashboard), ("GET", r"/dashboard/public", lambda st, req: global_stats(st)),
]


class Handler(BaseHTTPRequestHandler):
    state = None  # set in main()

    def body(self):
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        try:
            data = json.loads(raw or b"{}")
        except (ValueError, UnicodeDecodeError):
            raise ApiError(422, "El cuerpo de la solicitud no es JSON válido")
        if not isinstance(data, dict):
            raise ApiError(422, "El cuerpo de la solicitud debe ser un objeto JSON")
        return data

    def send_json(self, status, payload):
        raw = json.dumps(payload, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def dispatch(self):
        method = self.command
        parts = urlsplit(self.path)
        path = "/" + parts.path.strip("/")
        self.query = parse_qs(parts.query)
        hits = [(m, match, fn) for m, p, fn in ROUTES if (match := re.fullmatch(p, path))]
        try:
            route = next(((match, fn) for m, match, fn in hits if m == method), None)
            if route is None:
                raise ApiError(405, "Method Not Allowed") if hits else ApiError(404, "Not Found")
            with self.state.lock:
                self.send_json(200, route[1](self.state, self, *route[0].groups()))
        except ApiError as e:
            self.send_json(e.status, {"detail": e.detail})
        except Exception as e:  # keep the stub answering JSON even on bugs
            self.log_error("internal error: %r", e)
            self.send_json(500, {"detail": "Error interno del servidor"})

    do_GET = do_POST = do_PUT = do_DELETE = dispatch


def main():
    ap = argparse.ArgumentParser(description="Stand-in backend (not the real service)")
    ap.add_argument("--port", type=int, default=8000)
    ap.add_argument("--token-ttl", type=int, default=900, help="access token lifetime in seconds")
    here = os.path.dirname(os.path.abspath(__file__))
    ap.add_argument("--data", default=os.path.join(here, "api_data.json"), help="seed data file")
    args = ap.parse_args()
    with open(args.data, encoding="utf-8") as f:
        Handler.state = State(json.load(f), args.token_ttl)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print(f"Stand-in API (not the real backend) on http://127.0.0.1:{args.port}", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        server.server_close()


if __name__ == "__main__":
    main()
