#!/usr/bin/env bash
# Prepares the Android parts of the Maven build (phase generate-sources):
#  1. unpacks the AndroidX/media3 AARs' classes into target/classes (test-only AARs into target/test-classes);
#  2. links src/main/res with the AARs' res through Debian's aapt, which writes R.java for the app and each
#     library package and the resource package that Robolectric loads; R is compiled here with javac;
#  3. copies src/main/java less the files that README lists under "Left out of the build" to target/filtered-src,
#     the one source tree both compilers read.
set -euo pipefail
base=$1; target=$2
cd "$base"
# A fresh class folder each build, so that no class of a file now left out lingers from an earlier build.
rm -rf "$target/classes"
mkdir -p "$target/classes" "$target/test-classes" "$target/aar-unpacked" "$target/generated-sources/r"

# 1. AAR classes
unpack() { # aar dest-classes
  local aar=$1 dest=$2 name; name=$(basename "$aar" .aar)
  local dir="$target/aar-unpacked/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    for f in "$dir"/res/values*/*.xml; do
      [ -f "$f" ] || continue
      sed -i -E 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g; s#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' "$f"
    done
    touch "$dir/.done"
  fi
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$dest"
  done
  echo "$dir"
}
main_dirs=()
for aar in "$target"/aar/main/*.aar; do main_dirs+=("$(unpack "$aar" "$target/classes")"); done
for aar in "$target"/aar/test/*.aar; do
  [ -f "$target/aar/main/$(basename "$aar")" ] && continue
  unpack "$aar" "$target/test-classes" >/dev/null
done

# 2. resources
res_args=(-S src/main/res); pkgs=()
[ -d src/main/assets ] && res_args+=(-A src/main/assets)
for d in "${main_dirs[@]}"; do
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
stamp=$( (cat src/main/AndroidManifest.xml; find src/main/res src/main/assets -type f -exec md5sum {} + 2>/dev/null | sort; echo "$extra") | md5sum | cut -d' ' -f1)
if [ "$(cat "$target/r.stamp" 2>/dev/null)" != "$stamp" ]; then
  rm -rf "$target/generated-sources/r" "$target/r-classes"; mkdir -p "$target/generated-sources/r" "$target/r-classes"
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
  find "$target/generated-sources/r" -name '*.java' > "$target/r-sources.txt"
  javac -nowarn -encoding UTF-8 -d "$target/r-classes" @"$target/r-sources.txt"
  echo "$stamp" > "$target/r.stamp"
fi
cp -r "$target/r-classes/." "$target/classes/"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=dev.prilaria.tv
PROPS

# 3. the filtered source tree
excluded=$(sed -n '/^## Left out of the build/,/^## /p' README.md | sed -n 's/^- `\(src\/main\/java\/[^`]*\)`.*/\1/p')
rm -rf "$target/filtered-src"; mkdir -p "$target/filtered-src"
cp -r src/main/java/. "$target/filtered-src/"
while IFS= read -r f; do
  if [ -n "$f" ]; then rm -f "$target/filtered-src/${f#src/main/java/}"; fi
done <<< "$excluded"
