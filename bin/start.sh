#!/usr/bin/env bash
# Starts the program: MariaDB and Redis, the schema and seed, then the war in Apache Tomcat 9
# on http://127.0.0.1:8080/fsdp/ (Ctrl-C stops it).
set -euo pipefail
cd "$(dirname "$0")/.."
bin/services.sh
exec mvn -q package cargo:run -DskipTests "$@"
