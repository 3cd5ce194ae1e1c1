#!/bin/sh
# STAND-IN start: builds the sample company load (stubs/company/*.sql) with Debian's sqlite3 as
# <folder>/dat/<vendor>/BRID.db for each vendor given (its van-sale form, stubs/company/autoventa.sql,
# for the van-sale vendors), copies the sample print templates into <folder>/plt/ and the company
# settings into <folder>/cfg/, and starts the company server stand-in (stubs/server/CompanyServer.java)
# on 127.0.0.1:<port>.
# Run from the project root:  stubs/server/serve.sh <folder> <port> <vendor,vendor...> [<van-sale vendor,...>]
# Put a Newges.apk into <folder>/act/ to offer an update.
set -e
D=$1; P=$2; V=$3; A=",$4,"
mkdir -p "$D/plt" "$D/cfg" "$D/act"
for F in $(echo "$V" | tr , ' '); do
  X=; case $A in *",$F,"*) X=".read stubs/company/autoventa.sql";; esac
  mkdir -p "$D/dat/$F"
  rm -f "$D/dat/$F/BRID.db"
  sqlite3 -bail "$D/dat/$F/BRID.db" ".read stubs/company/schema.sql" ".read stubs/company/sample.sql" ${X:+"$X"}
done
cp -p stubs/company/*.rxt "$D/plt/"
cp -p stubs/company/CFG_V4.RXT "$D/cfg/"
exec java stubs/server/CompanyServer.java "$D" "$P" "$V"
