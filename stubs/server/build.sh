#!/bin/sh
# Builds what the servers' stand-in needs into $1: its certificate for the servers' host names,
# in a trust store beside the JDK's own CAs, and the databases of its data (from data/**/*.sql).
set -e
out="$1"; here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$out"
if [ ! -f "$out/standin.jks" ]; then
  keytool -genkeypair -keystore "$out/standin.jks" -storepass standin -keypass standin -alias standin \
    -keyalg RSA -keysize 2048 -validity 36500 -dname "CN=docs.carmaker.example" \
    -ext "SAN=dns:docs.carmaker.example,dns:notify.carmaker.example,dns:notify.example,dns:push.example,dns:localhost" >/dev/null
  cacerts=$(dirname "$(dirname "$(readlink -f "$(command -v java)")")")/lib/security/cacerts
  [ -f "$cacerts" ] && keytool -importkeystore -srckeystore "$cacerts" -srcstorepass changeit \
    -destkeystore "$out/standin.jks" -deststorepass standin -noprompt >/dev/null 2>&1 || true
fi
rm -rf "$out/data" && mkdir -p "$out/data"
if [ -d "$here/data" ]; then
  cp -r "$here/data/." "$out/data/"
  # a schema.sql beside a database's folders is put before each of their .sql files
  find "$out/data" -name '*.sql' ! -name schema.sql | while read -r f; do
    schema="$(dirname "$(dirname "$f")")/schema.sql"
    rm -f "${f%.sql}.sqlite"; cat $( [ -f "$schema" ] && echo "$schema" ) "$f" | sqlite3 "${f%.sql}.sqlite"; rm "$f"
  done
  find "$out/data" -name schema.sql -delete
fi
