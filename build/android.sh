#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R from the AARs' and the app's resources with aapt2.
# Run by Maven in generate-sources (see pom.xml), from the project's root.
set -euo pipefail
T=target
PLATFORM=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes" "$T/aapt/flat" "$T/generated-sources/aapt"
rflags=(); pkgs=()
unpack() {   # $1 = aar, $2 = classes folder
  local d="$T/aapt/ex/$(basename "$1" .aar)"
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$2" -x "META-INF/*" 2>/dev/null || true
  done
  echo "$d"
}
for aar in "$T"/aars/*.aar; do
  d=$(unpack "$aar" "$T/classes")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    flat="$T/aapt/flat/$(basename "$aar" .aar).zip"
    aapt2 compile --dir "$d/res" -o "$flat"
    rflags+=(-R "$flat")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$T"/test-aars/*.aar; do
  [ -f "$aar" ] && unpack "$aar" "$T/test-classes" > /dev/null
done
aapt2 compile --dir src/main/res -o "$T/aapt/app.zip"
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt2 link --auto-add-overlay --manifest src/main/AndroidManifest.xml -I "$PLATFORM" \
  "${rflags[@]}" -R "$T/aapt/app.zip" --java "$T/generated-sources/aapt" \
  --extra-packages "$extra" "${assets[@]}" -o "$T/resources.ap_"
