#!/usr/bin/env bash
# Installs (if missing) and starts MariaDB on this machine, creates the user that
# utils/Configuration names and loads the schema files. Run as root; safe to run again.
# Usage: bash db/setup.sh [store numbers for the ln<store>mes<MM> schemas, default: 1 2]
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
lojas=("$@")
[ ${#lojas[@]} -gt 0 ] || lojas=(1 2)

if ! command -v mariadbd >/dev/null 2>&1; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi

# Connector/J 5.0 only knows the 3-byte utf8: with utf8mb4 accents come back as '?'.
cat > /etc/mysql/mariadb.conf.d/99-cytarex.cnf <<'CNF'
[mysqld]
character-set-server = utf8mb3
collation-server = utf8mb3_general_ci
bind-address = 127.0.0.1
CNF

# A server the package started before this file existed runs with utf8mb4: restart it.
if mariadb-admin ping >/dev/null 2>&1 && [ "$(mariadb -N -e 'SELECT @@character_set_server')" != utf8mb3 ]; then
	mariadb-admin shutdown
fi

if ! mariadb-admin ping >/dev/null 2>&1; then
	mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
	(mysqld_safe >/dev/null 2>&1 &)
	for _ in $(seq 1 60); do
		mariadb-admin ping >/dev/null 2>&1 && break
		sleep 1
	done
fi
mariadb-admin ping >/dev/null

mariadb <<'SQL'
CREATE USER IF NOT EXISTS 'usuario_interno'@'localhost' IDENTIFIED BY 'CHANGE_ME';
CREATE USER IF NOT EXISTS 'usuario_interno'@'127.0.0.1' IDENTIFIED BY 'CHANGE_ME';
GRANT ALL PRIVILEGES ON *.* TO 'usuario_interno'@'localhost';
GRANT ALL PRIVILEGES ON *.* TO 'usuario_interno'@'127.0.0.1';
FLUSH PRIVILEGES;
SQL

for f in rcnet_bi central vendas loja20045; do
	if [ -f "$here/$f.sql" ]; then mariadb < "$here/$f.sql"; fi
done

for loja in "${lojas[@]}"; do
	sed "s/__LOJA__/$loja/g" "$here/central_loja.sql" | mariadb
done

if [ -f "$here/lnmes.sql" ]; then
	for loja in "${lojas[@]}"; do
		for mes in 01 02 03 04 05 06 07 08 09 10 11 12; do
			base="ln${loja}mes${mes}"
			mariadb -e "CREATE DATABASE IF NOT EXISTS $base"
			mariadb "$base" < "$here/lnmes.sql"
		done
	done
fi
echo "MariaDB ready"
