#!/bin/sh
# STAND-IN start: builds the sample company load (stubs/company/*.sql) with Debian's sqlite3 as
# <folder>/dat/<first vendor>/BRID.db, copies the sample print templates into <folder>/plt/ and
# starts the company server stand-in (stubs/server/CompanyServer.java) on 127.0.0.1:<port>.
# Run from the project root:  stubs/server/serve.sh <folder> <port> <vendor,vendor...>
# Put a Newges.apk into <folder>/act/ to offer an update.
set -e
D=$1; P=$2; V=$3; F=${V%%,*}
mkdir -p "$D/dat/$F" "$D/plt" "$D/act"
rm -f "$D/dat/$F/BRID.db"
sqlite3 -bail "$D/dat/$F/BRID.db" ".read stubs/company/schema.sql" ".read stubs/company/sample.sql"
cp -p stubs/company/*.rxt "$D/plt/"
exec java stubs/server/CompanyServer.java "$D" "$P" "$V"
