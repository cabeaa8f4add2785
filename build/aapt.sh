#!/bin/sh
# Android resources and AAR classes for a plain-Maven build. exec-maven-plugin runs it at
# generate-sources, in the project folder, after maven-dependency-plugin wrote the AAR lists.
#  in : target/aars.txt       AAR files of scope compile/runtime (':'-separated)
#       target/test-aars.txt  AAR files of scope test (Robolectric's androidx.test:monitor, ...)
#  out: target/classes/, target/test-classes/  each AAR's classes.jar (and libs/*.jar) unzipped
#       target/generated-sources/r/           R.java for the app package and each library package
#       target/resources.ap_                  resources.arsc + compiled XML + assets/ (Robolectric loads it)
#       target/test-classes/com/android/tools/test_config.properties
set -eu
T=target
# The compile source root is target/app-src: src/main/java minus the first-commit files listed in
# build/pending.txt (those that do not compile yet; see README). Paths there are relative to src/main/java.
rm -rf $T/app-src && mkdir -p $T && cp -r src/main/java $T/app-src
grep -v '^#' build/pending.txt 2>/dev/null | sed '/^$/d' | while read -r f; do rm -f "$T/app-src/$f"; done
GEN=$T/generated-sources/r
FW=/usr/share/android-framework-res/framework-res.apk
MANIFEST=src/main/AndroidManifest.xml
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
rm -rf $T/aar $GEN
mkdir -p $T/aar $GEN $T/classes $T/test-classes/com/android/tools
RES="" PKGS="" ASSETS=""
[ -d src/main/assets ] && ASSETS="-A src/main/assets"
unpack() { # $1: list file, $2: where the classes go, $3: "res" to collect res/ and R packages
  for aar in $(tr ':' ' ' < "$1"); do
    d=$T/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
    [ "$3" = res ] || continue
    [ -d "$d/res" ] && RES="$RES -S $d/res"
    [ -d "$d/assets" ] && ASSETS="$ASSETS -A $d/assets"
    [ -s "$d/R.txt" ] && PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)"
    true
  done
}
unpack $T/aars.txt $T/classes res
unpack $T/test-aars.txt $T/test-classes no
# aapt v10 is older than the res it is given; it reads a fixed copy of the app's res:
cp -r src/main/res $T/aar/app-res
# - it knows no res/navigation: make it xml/ and @navigation/ @xml/ (R.navigation is added below)
N=$T/aar/app-res/navigation
if [ -d $N ]; then mkdir -p $N/../xml && mv $N/* $N/../xml/ && rmdir $N; fi
grep -rl '@navigation/' $T/aar/app-res | xargs -r sed -i 's#@navigation/#@xml/#g'
# - <id name="x"/> (aapt2) is <item type="id" name="x"/>; a format on an android: attr inside a
#   declare-styleable is taken as a redefinition ("Attribute android:alpha has already been defined")
find $T/aar -path '*/res/values*' -name '*.xml' -exec sed -i \
  -e 's#<id name="\([^"]*\)" */>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' \
  -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' {} +
# - an @id/x used before its @+id/x (nav graphs, some material layouts) is an error to aapt v10:
#   declare every id in a res folder of its own, given last
mkdir -p $T/aar/ids-res/values
{ echo '<resources>'
  grep -rhoE '@\+?id/[A-Za-z0-9_]+' $T/aar/*/res $T/aar/app-res | sed 's#.*/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > $T/aar/ids-res/values/ids.xml
# app res first: with several -S the first one wins; the AARs follow in Maven's dependency order
aapt package -f -m --auto-add-overlay -M $MANIFEST -S $T/aar/app-res $RES -S $T/aar/ids-res $ASSETS \
  -I $FW -J $GEN -F $T/resources.ap_
PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $MANIFEST | head -n1)
# Library code reads its own R (androidx.appcompat.R.attr.x, ...) with getstatic, which the JVM
# also resolves in a superclass: each library R extends the app's R (whose nested classes must
# then not be final); the fields stay final constants. R.navigation (see above) extends R.xml.
APPR=$GEN/$(echo $PKG | tr . /)/R.java
sed -i 's/public static final class/public static class/' $APPR
[ -d src/main/res/navigation ] && sed -i 's/^}$/    public static class navigation extends xml {}\n}/' $APPR
TYPES=$(sed -n 's/^    public static class \([a-z]*\) .*/\1/p' $APPR)
for p in $(echo "$PKGS" | tr ':' '\n' | sort -u); do
  [ "$p" = "$PKG" ] && continue
  mkdir -p $GEN/$(echo $p | tr . /)
  { echo "package $p;"; echo "public final class R {"
    for t in $TYPES; do echo "    public static final class $t extends $PKG.R.$t {}"; done
    echo "}"; } > $GEN/$(echo $p | tr . /)/R.java
done
# BuildConfig, as the Android build generates it
mkdir -p $GEN/$(echo $PKG | tr . /)
cat > $GEN/$(echo $PKG | tr . /)/BuildConfig.java <<JAVA
package $PKG;
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "$PKG";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "open24";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
}
JAVA
# ViewBinding classes, as the Android build makes them from the layouts
java build/GenBindings.java src/main/res/layout $GEN
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/$MANIFEST
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$PKG
PROPS
