#!/bin/sh
# Backend stand-in: makes the stand-in's certificate (a SAN for every host in $1), a trust store holding it,
# and a JDK hosts file (-Djdk.net.hosts.file) pointing each host at 127.0.0.1, all under $2.
set -e
HOSTS_TXT="$1"; OUT="$2"
mkdir -p "$OUT"
NAMES=$(grep -v '^#' "$HOSTS_TXT" | grep -v '^ *$')
if [ ! -f "$OUT/server.p12" ] || [ ! -f "$OUT/truststore.p12" ] || [ "$HOSTS_TXT" -nt "$OUT/server.p12" ]; then
    rm -f "$OUT/server.p12" "$OUT/truststore.p12" "$OUT/server.cer"
    SAN=$(for h in $NAMES; do printf 'dns:%s,' "$h"; done)ip:127.0.0.1,dns:localhost
    keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=backend stand-in" \
        -ext "SAN=$SAN" -keystore "$OUT/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
    keytool -exportcert -alias standin -keystore "$OUT/server.p12" -storepass changeit -file "$OUT/server.cer"
    keytool -importcert -noprompt -alias standin -file "$OUT/server.cer" -keystore "$OUT/truststore.p12" \
        -storetype PKCS12 -storepass changeit
fi
: > "$OUT/hosts"
for h in $NAMES; do echo "127.0.0.1 $h" >> "$OUT/hosts"; done
