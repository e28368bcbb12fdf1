#!/usr/bin/env bash
# Starts the Bioquali server replacement in the background, then the Cytoscape 2 stand-in with
# the plug-in and the given files; the server stops when Cytoscape closes.
# Usage (after `mvn package`): bash stubs/start.sh NETWORK.sif [NODE_ATTRIBUTES.noa ...]
# BIOQUALI_PORT sets the server's port; BIOQUALI_DELAY holds each job that many seconds.
set -e
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
CP="$ROOT/target/classes:$ROOT/target/lib/*"
PORT="${BIOQUALI_PORT:-8642}"
[ $# -ge 1 ] || { echo "usage: $0 NETWORK.sif [NODE_ATTRIBUTES.noa ...]" >&2; exit 2; }

java -cp "$CP" bioqualiserver.BioqualiServer "$PORT" "${BIOQUALI_DELAY:-0}" &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT

ARGS=(-N "$1")
shift
for f in "$@"; do
    ARGS+=(-n "$f")
done
# The proxy setting points the plug-in's fixed server address at the replacement.
java -Dhttp.proxyHost=localhost -Dhttp.proxyPort="$PORT" -cp "$CP" cytoscape.CyMain \
    "${ARGS[@]}" -p org.ralretro.BioqualiCyPlugin.BioqualiPlugin
