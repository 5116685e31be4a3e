#!/usr/bin/env bash
# Resource step of the Maven build (generate-sources). Packs the app's res/ and assets/ and every
# unpacked AAR's res/ into one resource APK with Debian's aapt, writes the libraries' R classes, puts the
# AARs' classes on the classpath (target/classes), and writes the test_config.properties through
# which Robolectric finds the resource APK and the manifest.
set -euo pipefail
target=$(cd "${1:-target}" && pwd)
base=$(cd "$(dirname "$0")" && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
generated=$target/generated-sources/r
rm -rf "$generated"
mkdir -p "$generated" "$target/classes/com/android/tools"

for file in "$target"/aar-files/*.aar; do
    name=$(basename "$file" .aar)
    if [ ! -d "$target/aar/$name" ]; then mkdir -p "$target/aar/$name" && unzip -qo "$file" -d "$target/aar/$name"; fi
done

res_args=()
packages=()
for aar in "$target"/aar/*/; do
    for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
        [ ! -f "$jar" ] || unzip -qo "$jar" -d "$target/classes"
    done
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        # aapt 1 rejects <id name="x"/> in values and attributes newer than its framework.
        find "$aar/res" -name '*.xml' -exec sed -i \
            -e 's/<id name=\("[^"]*"\)\/>/<item type="id" name=\1\/>/g' \
            -e 's/<id name=\("[^"]*"\)><\/id>/<item type="id" name=\1\/>/g' \
            -e 's/ android:lStar="[^"]*"//g' \
            -e '/<item name="android:lStar">/d' -e '/<attr name="android:lStar"\/>/d' {} +
        res_args+=(-S "$aar/res")
    fi
    packages+=("$package")
done

# The manifest that is packed and that Robolectric reads: the app's, with the <application>
# children of every AAR's manifest merged in as Android's manifest merger does (one element per
# tag and name, ${applicationId} filled in, tools: attributes dropped); among them the activity
# that ui-test-manifest adds for createComposeRule.
python3 - "$base/src/main/AndroidManifest.xml" "$target/AndroidManifest.xml" "$target"/aar/*/AndroidManifest.xml <<'PY'
import sys
import xml.etree.ElementTree as ET

ANDROID = "{http://schemas.android.com/apk/res/android}"
TOOLS = "{http://schemas.android.com/tools}"
ET.register_namespace("android", ANDROID[1:-1])


def merge(into, element):
    """Adds element's children to into; a child of the same tag and android:name is merged."""
    for child in element:
        name = child.get(ANDROID + "name")
        same = [c for c in into if name and c.tag == child.tag and c.get(ANDROID + "name") == name]
        if same:
            merge(same[0], child)
        else:
            into.append(child)


source, target, *libraries = sys.argv[1:]
manifest = ET.parse(source)
application = manifest.getroot().find("application")
for library in libraries:
    with open(library, encoding="utf-8") as file:
        text = file.read().replace("${applicationId}", manifest.getroot().get("package"))
    found = ET.fromstring(text).find("application")
    if found is not None:
        merge(application, found)
for element in application.iter():
    for key in [key for key in element.attrib if key.startswith(TOOLS)]:
        del element.attrib[key]
manifest.write(target, encoding="utf-8", xml_declaration=True)
PY
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M "$target/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" \
    -I "$framework" -F "$target/resources.ap_" -J "$generated" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
# The app's own R is the committed src/main/java/de/ixmedor/app/R.java.
rm -f "$generated/de/ixmedor/app/R.java"

cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$target/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=de.ixmedor.app
PROPS
