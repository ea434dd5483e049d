#!/usr/bin/env bash
# Builds the program and starts it (README, "Start the program").
#   ./start.sh [program arguments]   build, then start; SKIP_BUILD=1 starts what was built last
# RUN (default ./run) is the working folder: operators/ and methods/ (the plug-in jars of 007_operators and
# 008_methods), the Equinox configuration, the workspace, and the file "language" that keeps the language chosen
# in the program. JAVA_OPTS is passed to java.
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
[ "${SKIP_BUILD:-}" = 1 ] || (cd "$HERE" && mvn -B -q install -DskipTests)
APP=$HERE/009_product/target/app
PLUGINS=$APP/plugins
RUN=$(mkdir -p "${RUN:-$HERE/run}" && cd "${RUN:-$HERE/run}" && pwd)
CFG=$RUN/configuration
rm -rf "$RUN/operators" "$RUN/methods"
mkdir -p "$RUN/workspace" "$RUN/operators" "$RUN/methods"
cp "$HERE"/007_operators/target/operators/*.jar "$RUN/operators/" 2>/dev/null || true
cp "$HERE"/008_methods/target/methods/*.jar "$RUN/methods/" 2>/dev/null || true

# config.ini: every bundle of the assembly; the framework and the launcher are not bundles to install
FW=$(ls "$PLUGINS"/org.eclipse.osgi-[0-9]*.jar)
LAUNCHER=$(ls "$PLUGINS"/org.eclipse.equinox.launcher-[0-9]*.jar)
bundles=""
for j in "$PLUGINS"/*.jar; do
	{ [ "$j" = "$FW" ] || [ "$j" = "$LAUNCHER" ]; } && continue
	case "$(basename "$j")" in
		org.eclipse.equinox.common-[0-9]*|org.apache.felix.scr-[0-9]*|org.eclipse.equinox.event-[0-9]*) s='@2:start' ;;
		org.eclipse.core.runtime-[0-9]*) s='@start' ;;
		*) s='' ;;
	esac
	bundles="$bundles${bundles:+,\\
  }reference:file:$j$s"
done
config="osgi.framework=file:$FW
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
osgi.clean=true
eclipse.application=miriro.rcp.application"

# The program's working folder is RUN (it finds operators/ and methods/ there). Exit code 23 asks for a new start:
# the language switch, which has written the chosen language into RUN/language. Every start gets a new configuration
# area, or the extension registry would keep the names of the previous language.
cd "$RUN"
while :; do
	rm -rf "$CFG"; mkdir -p "$CFG"; echo "$config" > "$CFG/config.ini"
	nl=$(cat language 2>/dev/null || true)
	rc=0
	java ${JAVA_OPTS:-} -jar "$LAUNCHER" -install "$APP" -configuration "$CFG" -data "$RUN/workspace" \
		${nl:+-nl "$nl"} -consoleLog -clearPersistedState "$@" || rc=$?
	[ $rc -eq 23 ] || exit $rc
done
