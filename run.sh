#!/usr/bin/env bash
# Starts the project through the host stand-in's runner: ./run.sh <script>  (e.g. ./run.sh example/script.txt)
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -Dstyle.color=never -DskipTests install
cp=""
for m in 003_web 004_mservice; do
    mvn -B -q -Dstyle.color=never -pl "$m" dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
    cp="$cp:$m/target/classes:$(cat "$m/target/classpath.txt")"
done
java -cp "${cp#:}" standin.Host "$@"
