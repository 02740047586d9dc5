#!/usr/bin/env bash
# Builds the war and runs every test: unit tests, then the integration tests against the war
# started in Apache Tomcat 9 on MariaDB and Redis.
set -euo pipefail
cd "$(dirname "$0")/.."
bin/services.sh
exec mvn -B verify "$@"
