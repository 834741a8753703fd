#!/bin/bash
# Starts the chat-server stand-in with the example world file, then the desktop app.
# "./run.sh client" starts one more app instance against a server that already runs.
set -e
cd "$(dirname "$0")"
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
if [ "$1" != "client" ]; then
    java -cp "$CP" chatserver.ChatServer stubs/world/world.json 9933 8099 &
    SERVER=$!
    trap 'kill $SERVER' EXIT
    sleep 1
fi
java -cp "$CP" com.drarora.DesktopLauncher
