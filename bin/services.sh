#!/usr/bin/env bash
# Installs (apt-get) and starts MariaDB and Redis (and GreenMail, below) on loopback where they are missing,
# then (re)creates the database (FSDP_DB, default fsdp) from the schema and seed SQL that ship with the code.
set -euo pipefail
db=${FSDP_DB:-fsdp}
cd "$(dirname "$0")/.."
need=()
command -v mariadbd >/dev/null 2>&1 || [ -x /usr/sbin/mariadbd ] || need+=(mariadb-server mariadb-client)
command -v redis-server >/dev/null 2>&1 || need+=(redis-server)
if [ ${#need[@]} -gt 0 ]; then
  apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q "${need[@]}"
fi
# The code's SQL takes table names and aliases case-insensitively (lower_case_table_names=1).
sql() { mariadb -h127.0.0.1 -uroot "$@"; }
lc=$(sql -Nse 'select @@lower_case_table_names' 2>/dev/null || echo none)
if [ "$lc" != 1 ]; then
  if [ "$lc" != none ] || mariadb -uroot -e 'select 1' >/dev/null 2>&1; then
    mariadb-admin -uroot shutdown 2>/dev/null || mariadb-admin -h127.0.0.1 -uroot shutdown || true
    for i in $(seq 60); do pgrep -x mariadbd >/dev/null || break; sleep 1; done
  fi
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld 2>/dev/null || true
  start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd -- --user=mysql --lower-case-table-names=1
  for i in $(seq 60); do mariadb -uroot -e 'select 1' >/dev/null 2>&1 && break; sleep 1; done
  # a fresh install lets root in through the socket only: open it to 127.0.0.1 with an empty password
  sql -e 'select 1' >/dev/null 2>&1 || mariadb -uroot -e "CREATE USER IF NOT EXISTS 'root'@'127.0.0.1' IDENTIFIED BY ''; GRANT ALL ON *.* TO 'root'@'127.0.0.1' WITH GRANT OPTION"
fi
if ! redis-cli -h 127.0.0.1 ping >/dev/null 2>&1; then
  mkdir -p /var/lib/redis /var/log/redis
  redis-server --daemonize yes --bind 127.0.0.1 --port 6379 --save "" --appendonly no --dir /var/lib/redis --logfile /var/log/redis/fsdp.log
  for i in $(seq 30); do redis-cli -h 127.0.0.1 ping >/dev/null 2>&1 && break; sleep 1; done
fi
# GreenMail from Maven Central on loopback: the SMTP server of the e-mail listener (port 3025, account fsdp@localhost,
# password fsdp); IMAP on 3143 and its web API on 3080 read the mails (a recipient logs in with its address as login and password).
if ! (exec 3<>/dev/tcp/127.0.0.1/3025) 2>/dev/null; then
  gm=/var/lib/greenmail/greenmail-standalone-1.6.15.jar
  [ -f $gm ] || mvn -q dependency:copy -Dartifact=com.icegreen:greenmail-standalone:1.6.15 -DoutputDirectory=/var/lib/greenmail
  setsid nohup java -Dgreenmail.setup.test.smtp -Dgreenmail.setup.test.imap -Dgreenmail.api.port=3080 -Dgreenmail.hostname=127.0.0.1 \
    -Dgreenmail.users=fsdp:fsdp@localhost -Dgreenmail.users.login=email -jar $gm >/var/log/greenmail.log 2>&1 </dev/null &
  for i in $(seq 30); do (exec 3<>/dev/tcp/127.0.0.1/3025) 2>/dev/null && break; sleep 1; done
fi
sql -e "DROP DATABASE IF EXISTS $db; CREATE DATABASE $db DEFAULT CHARACTER SET utf8mb4"
sql --default-character-set=utf8mb4 $db < src/main/resources/sql/schema.sql
sql --default-character-set=utf8mb4 $db < src/main/resources/sql/seed.sql
[ "$db" != fsdp ] || redis-cli -h 127.0.0.1 flushdb >/dev/null
echo "MariaDB, Redis and GreenMail ready; database $db loaded"
