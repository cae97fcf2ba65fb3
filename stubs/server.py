# Stand-in for the reader's and the vendors' servers: python3 stubs/server.py PORT
import json, secrets, subprocess, sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qsl, quote


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        body = self.rfile.read(int(self.headers['Content-Length'] or 0)).decode()
        path, _, query = self.path.partition('?')
        fields = dict(parse_qsl(query + '&' + body))
        text = fields.get('text', fields.get('tex'))
        vendor, _, code = fields.get('voiceCode', '').partition(':')
        sid, type, out = secrets.token_hex(8), 'application/json', b'{}'
        if path == '/api/tts/v2/start':
            cache = f'http://{self.headers["Host"]}/file-cache?token={sid}&text={quote(code)}'
            out = json.dumps({'vendor': vendor, 'voiceCode': code, 'token': cache if vendor == 'file-cache' else sid}).encode()
        elif path.startswith('/api/'):
            print('report:', body, flush=True)
        elif not text or not fields.get('token', fields.get('tok')):
            out = b'{"error": "empty text or token"}'
        else:
            mp3 = path in ('/baidu', '/file-cache')
            out = subprocess.run('espeak-ng --stdout --stdin' + ' | lame --quiet - -' * mp3, shell=True, input=text.encode(), capture_output=True).stdout
            out, type = (out, 'audio/mpeg') if mp3 else (out[44:], 'audio/L16;rate=22050')
        self.send_response(200)
        self.send_header('Content-Type', type)
        self.send_header('sid', sid)
        self.end_headers()
        self.wfile.write(out)

    do_POST = do_GET


HTTPServer(('localhost', int(sys.argv[1])), Handler).serve_forever()
