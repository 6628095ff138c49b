#!/usr/bin/env bash
# Unpacks the AndroidX and Material AARs that maven-dependency-plugin copied to target/aar
# (their classes into target/classes, test-only ones into target/test-classes) and compiles their
# res/ with src/main/res through Debian's aapt into target/resources.ap_, the resource package
# that Robolectric loads. R classes are generated for the library packages only: the app's own
# src/main/java/com/app/pdfsign/R.java is committed, and res/values/public.xml keeps its ids.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
X=$T/aar-unpacked
GEN=$T/generated-sources/aapt
rm -rf "$X" "$GEN"
mkdir -p "$X" "$GEN" "$T/classes" "$T/test-classes" "$X/ids/values"

resdirs=()
packages=()
for aar in "$T"/aar/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$X/$name
    unzip -q -o "$aar" -d "$dir"
    dest=$T/classes
    [ -e "$T/aar/main/$name.aar" ] || dest=$T/test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -q -o "$jar" -d "$dest"
    done
    if [ "$dest" = "$T/classes" ] && [ -d "$dir/res" ]; then
        # aapt v1 reads neither <id name=".."/> in values nor a format on android: attrs.
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
        resdirs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

# Library layouts refer to ids that are declared only later in the merge: declare them all.
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    grep -rhoE '@\+id/[A-Za-z0-9_]+' "$X"/*/res src/main/res | sort -u |
        sed -E 's#@\+id/(.*)#    <item type="id" name="\1"/>#'
    echo '</resources>'
} > "$X/ids/values/ids.xml"

extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^com.app.pdfsign$' | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$X/ids" -S src/main/res "${resdirs[@]}" \
    -A src/main/assets \
    -J "$GEN" --extra-packages "$extra" \
    -F "$T/resources.ap_"
rm -f "$GEN/com/app/pdfsign/R.java"
