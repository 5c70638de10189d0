#!/bin/bash
# Key store of the note server's replacement (stubs/server): a self-signed certificate for
# 127.0.0.1 in target/noteserver/server.p12, and a trust store holding it, trust.p12, that runs
# name in -Djavax.net.ssl.trustStore (password noteserver). Kept when both exist.
set -euo pipefail
D=${1:-target/noteserver}; P=noteserver
[ -f "$D/server.p12" ] && [ -f "$D/trust.p12" ] && exit 0
mkdir -p "$D"; rm -f "$D/server.p12" "$D/trust.p12" "$D/server.cer"
keytool -genkeypair -alias noteserver -keyalg RSA -keysize 2048 -validity 3650 -dname CN=127.0.0.1 \
  -ext san=ip:127.0.0.1 -storetype PKCS12 -keystore "$D/server.p12" -storepass $P -keypass $P
keytool -exportcert -alias noteserver -keystore "$D/server.p12" -storepass $P -file "$D/server.cer" >/dev/null
keytool -importcert -noprompt -alias noteserver -file "$D/server.cer" -storetype PKCS12 \
  -keystore "$D/trust.p12" -storepass $P >/dev/null
