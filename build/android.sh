#!/usr/bin/env bash
# Android steps that Maven has no plugin for: puts the classes of each AAR on the class paths, links the
# resources with Debian's aapt (checking the ids of the committed R.java), and tells Robolectric where
# the manifest and the resource package are. Run by exec-maven-plugin with the project's root as cwd.
set -euo pipefail
target=$PWD/target
framework=/usr/share/android-framework-res/framework-res.apk
[ -f "$framework" ] || { echo "missing $framework: apt-get install aapt android-framework-res" >&2; exit 1; }
main_aars=$(tr ':' '\n' < "$target/aars-main.txt" | grep '\.aar$' || true)
test_aars=$(tr ':' '\n' < "$target/aars-test.txt" | grep '\.aar$' | grep -vxF -f <(echo "$main_aars") || true)

# 1. AAR classes: runtime AARs into target/classes, test-only AARs into target/test-classes.
unpack() { # $1 = list of AARs, $2 = classes folder
  mkdir -p "$2"
  for aar in $1; do
    name=$(basename "$aar" .aar); dir=$target/aars/$name
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
      # aapt v1 rejects the <id name=".."/> shorthand and the API 31 android:lStar attribute.
      if [ -f "$dir/res/values/values.xml" ]; then
        sed -i -e 's|<id name="\([^"]*\)"/>|<item name="\1" type="id"/>|g' -e '/<attr name="android:lStar"\/>/d' "$dir/res/values/values.xml"
      fi
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
  done
  return 0
}
stamp=$target/aars/.unpacked
if [ ! -f "$stamp" ] || ! cmp -s "$stamp" "$target/aars-test.txt"; then
  unpack "$main_aars" "$target/classes"
  unpack "$test_aars" "$target/test-classes"
  cp "$target/aars-test.txt" "$stamp"
fi

# 2. Resources. The manifest given to aapt also declares ui-test-manifest's ComponentActivity, which
#    createComposeRule() starts under Robolectric.
gen=$target/generated-sources/aapt
rm -rf "$gen"; mkdir -p "$gen" "$target/android"
manifest=$target/android/AndroidManifest.xml
sed 's|</application>|    <activity android:name="androidx.activity.ComponentActivity" android:exported="true"/>\n    </application>|' \
  src/main/AndroidManifest.xml > "$manifest"
res_args=(-S src/main/res); packages=()
for aar in $main_aars; do
  dir=$target/aars/$(basename "$aar" .aar)
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --non-constant-id -M "$manifest" "${res_args[@]}" -I "$framework" \
  -J "$gen" -F "$target/android/app.ap_" --extra-packages "$extra"

# The committed R.java is the app's R: every resource of it that res/ defines must have the id it gives.
committed=src/main/java/com/talberel/R.java
ids() { awk '/static final class/ {c=$5} /public static int/ {gsub(/;/,""); print c "." $4 " " $6}' "$1" | sort; }
differ=$(join <(ids "$committed") <(ids "$gen/com/talberel/R.java") | awk '$2 != $3')
if [ -n "$differ" ]; then echo "R.java ids differ from aapt's (name, committed, aapt):" >&2; echo "$differ" >&2; exit 1; fi
rm "$gen/com/talberel/R.java"

# 3. Robolectric reads the manifest and the resource package from this file on the test class path.
mkdir -p "$target/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$manifest" "$target/android/app.ap_" \
  > "$target/test-classes/com/android/tools/test_config.properties"
