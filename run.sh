#!/usr/bin/env bash
# Starts the project through the host stand-in's runner: ./run.sh <script>  (e.g. ./run.sh example/script.txt)
set -euo pipefail
cd "$(dirname "$0")"
mvnq() { local out; out=$(mvn -B -q "$@" 2>&1) || { echo "$out"; exit 1; }; }
mvnq -DskipTests install
cp=""
for m in 003_web 004_mservice; do
    mvnq -pl "$m" dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
    cp="$cp:$m/target/classes:$(cat "$m/target/classpath.txt")"
done
java -cp "${cp#:}" standin.Host "$@"
