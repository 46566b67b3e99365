#!/usr/bin/env bash
# Makes the stand-in server's certificate for every host in stubs/hosts (once): target/stub-certs/server.p12 holds
# the key, trust.p12 the certificate the tests and the launcher trust.
set -euo pipefail
dir=target/stub-certs
[ -e "$dir/trust.p12" ] && exit 0
mkdir -p "$dir"
san=$(awk '!/^#/ && NF>1 {printf "%sdns:%s", (n++ ? "," : ""), $2}' stubs/hosts)
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stub-server" \
    -ext "SAN=$san" -keystore "$dir/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias stub -keystore "$dir/server.p12" -storepass changeit -file "$dir/stub.cer"
keytool -importcert -noprompt -alias stub -file "$dir/stub.cer" -keystore "$dir/trust.p12" -storetype PKCS12 \
    -storepass changeit
