#!/bin/bash
# The README's start command: builds, starts the API server's stand-in (stubs/server) on a free port,
# then runs the app under Robolectric as Android would (the manifest's application, then its launcher
# activity) and prints what each screen shows. Stops the server at the end.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
java -cp "target/test-classes:$(cat target/classpath.txt)" apistub.ApiStubServer 0 stubs/server/data > target/apistub.out 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for i in $(seq 50); do port=$(head -1 target/apistub.out 2>/dev/null | grep -E '^[0-9]+$' || true); [ -n "$port" ] && break; sleep 0.2; done
echo "API server stand-in on port $port"
mvn -q -B surefire:test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dnorsavik.api.url="http://127.0.0.1:$port/" \
  -Dnorsavik.wps.url="http://127.0.0.1:$port/files/apk/WPSmoffice_10.3.1.apk"
