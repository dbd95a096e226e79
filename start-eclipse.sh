#!/bin/sh
# Starts the Eclipse 4.26 IDE (Debian's packages) on $DISPLAY with this plug-in and Gson installed.
# usage: ./start-eclipse.sh WORKDIR   (the workspace is WORKDIR/workspace, its log .metadata/.log)
set -eu
cd "$(dirname "$0")"
W=$(realpath -m "$1")
P=/usr/lib/eclipse/plugins J=/usr/share/java
PKGS="libeclipse-ui-ide-application-java libeclipse-jdt-ui-java libswt-gtk-4-java libswt-cairo-gtk-4-jni
 libequinox-launcher-java libeclipse-ui-browser-java libfelix-scr-java libequinox-event-java libbatik-java
 libcommons-jxpath-java libservlet-api-java libeclipse-emf-ecore-change-java libeclipse-ui-navigator-resources-java"
if ! dpkg -s $PKGS >/dev/null 2>&1; then
  apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q --no-install-recommends $PKGS
fi
mvn -B -q package -DskipTests
mkdir -p "$W/m2" "$W/configuration"
# OSGi bundles that Debian lacks, from Maven Central
for a in org.osgi:org.osgi.service.prefs:1.1.2 org.osgi:org.osgi.service.event:1.4.1 \
         org.osgi:org.osgi.util.promise:1.2.0 org.osgi:org.osgi.util.function:1.2.0 \
         org.bouncycastle:bcprov-jdk18on:1.72 org.bouncycastle:bcpg-jdk18on:1.72 com.google.code.gson:gson:2.10.1; do
  f=$(echo "$a" | awk -F: '{print $2"-"$3".jar"}')
  [ -f "$W/m2/$f" ] || mvn -q -B dependency:copy -Dartifact="$a" -DoutputDirectory="$W/m2" >/dev/null
done
# Debian's swt4.jar says Bundle-Version 3.114.100, but JFace text needs >= 3.117: a copy says 3.122.0
if [ ! -f "$W/org.eclipse.swt.jar" ]; then
  cp $J/swt4.jar "$W/org.eclipse.swt.jar"
  printf 'Bundle-Version: 3.122.0\n' > "$W/swt.mf"
  jar ufm "$W/org.eclipse.swt.jar" "$W/swt.mf" 2>/dev/null
fi
# a new configuration area every start: stale registry caches hide changed bundles
find "$W/configuration" -mindepth 1 -delete
list=
for f in $P/*.jar "$W/org.eclipse.swt.jar" $J/icu4j.jar $J/jna.jar $J/jna-platform.jar \
         $J/atinject-jsr330-api.jar $J/geronimo-annotation-1.3-spec.jar $J/batik-css.jar $J/batik-util.jar \
         $J/batik-gui-util.jar $J/batik-i18n.jar $J/xml-apis-ext.jar $J/commons-jxpath.jar $J/servlet-api.jar \
         $J/xz.jar $J/org.apache.felix.scr.jar "$W"/m2/*.jar target/contrast.ide.eclipse-1.0.0.jar; do
  case $f in */org.eclipse.equinox.launcher_*|*/org.eclipse.osgi_*|*/org.eclipse.osgi.services_*|*/org.eclipse.equinox.simpleconfigurator_*) continue;; esac
  case $f in */org.apache.felix.scr.jar|*/org.eclipse.equinox.common_*|*/org.eclipse.equinox.event_*) s=@2:start;;
             */org.eclipse.core.runtime_*) s=@start;; *) s=;; esac
  list="$list${list:+,}reference:file:$(realpath -m "$f")$s"
done
printf 'osgi.bundles=%s\nosgi.bundles.defaultStartLevel=4\neclipse.application=org.eclipse.ui.ide.workbench\n' "$list" > "$W/configuration/config.ini"
# no xdg-mime registration of the eclipse+command URI scheme
[ -f "$W/plugin_customization.ini" ] || echo 'org.eclipse.urischeme/skipAutoRegistration=true' > "$W/plugin_customization.ini"
exec java ${JAVA_OPTS:-} -jar $P/org.eclipse.equinox.launcher_*.jar -install /usr/lib/eclipse \
  -configuration "$W/configuration" -data "$W/workspace" -pluginCustomization "$W/plugin_customization.ini" -consoleLog
