#!/bin/sh
# Builds the MIDlet, starts the stand-in server (stubs/) and runs WellaZo.RSSBaseMidlet in MicroEmulator
# with every http URL proxied to the stand-in, the JSR-75 file system and the camera setting.
set -e
cd "$(dirname "$0")"
PORT=${PORT:-8088}
mvn -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/cp.txt
CP=target/classes:$(cat target/cp.txt)
# The gallery's file system: MicroEmulator lists the folders under ~/.microemulator/filesystem as roots.
HOME_DIR=$PWD/target/home
mkdir -p "$HOME_DIR/.microemulator/filesystem/photos"
cp src/main/resources/app_logo.png "$HOME_DIR/.microemulator/filesystem/photos/sample.png"
java -cp "$CP" standin.StandInServer "$PORT" &
SERVER=$!
trap 'kill $SERVER' EXIT INT TERM
java -Duser.home="$HOME_DIR" -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" \
    -Dsupports.video.capture=true -Dmicroedition.io.file.FileConnection.version=1.0 \
    -cp "$CP" org.microemu.app.Main --usesystemclassloader \
    --impl org.microemu.cldc.file.FileSystem WellaZo.RSSBaseMidlet
