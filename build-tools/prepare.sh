#!/usr/bin/env bash
# Runs in generate-sources (maven-antrun), from the project root. Inputs: target/aar/{main,test}/*.aar (copy-dependencies),
# JETIFIER_CP (class path of jetifier-processor). Outputs:
#  - AAR classes.jar + libs/*.jar unpacked into target/classes (test-only AARs into target/test-classes)
#  - target/resources.ap_ + R.txt (aapt2 link of every AAR res/, stubs/libs/res, src/main/res, src/main/assets)
#  - target/generated-sources/r: R of com.lanvilin.melvilia; target/generated-sources/libr: one R per library package
#  - target/test-classes/com/android/tools/test_config.properties for Robolectric
set -euo pipefail
T=$PWD/target
AAPT2=${AAPT2:-aapt2}
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PKG=com.lanvilin.melvilia
mkdir -p "$T/aar/x" "$T/aar/jetified" "$T/res" "$T/classes" "$T/test-classes"

# 1. Jetifier for the AARs that still refer to android.support.*
jet=()
for f in "$T"/aar/main/*.aar; do
  case "$(basename "$f")" in
    refresh-*|roundedimageview-*|utilcodex-*|crashreport_upgrade-*) [ -f "$T/aar/jetified/$(basename "$f")" ] || jet+=("$f");;
  esac
done
if [ ${#jet[@]} -gt 0 ]; then
  java -cp "$JETIFIER_CP" build-tools/Jetify.java "$T/aar/jetified" "${jet[@]}"
fi

# 2. Unpack AARs; classes onto the class paths
unpack() { # aar-file classes-dir
  local name d
  name=$(basename "$1" .aar); d="$T/aar/x/$name"
  if [ ! -d "$d" ]; then
    unzip -q -o "$1" -d "$d"
    rm -rf "$d"/res/*-v31   # need API 31 framework attrs (lStar), absent from framework-res.apk (API 29)
  fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$2"
  done
  return 0
}
for f in "$T"/aar/main/*.aar; do
  [ -f "$T/aar/jetified/$(basename "$f")" ] && f="$T/aar/jetified/$(basename "$f")"
  unpack "$f" "$T/classes"
done
for f in "$T"/aar/test/*.aar; do [ -f "$f" ] && unpack "$f" "$T/test-classes"; done

# 3. aapt2 compile (libraries, stand-ins' attrs, app), then one link
links=()
for d in "$T"/aar/x/*/; do
  name=$(basename "$d")
  [ -f "$T/aar/main/$name.aar" ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    [ -f "$T/res/$name.zip" ] || "$AAPT2" compile --dir "$d/res" -o "$T/res/$name.zip"
    links+=(-R "$T/res/$name.zip")
  fi
done
for r in stubs/libs/res src/main/res; do
  if [ -d "$r" ]; then
    z="$T/res/$(echo "$r" | tr / _).zip"
    rm -f "$z"; "$AAPT2" compile --dir "$r" -o "$z"
    links+=(-R "$z")
  fi
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf "$T/generated-sources/r" "$T/generated-sources/libr"
mkdir -p "$T/generated-sources/r" "$T/generated-sources/libr"
"$AAPT2" link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml --auto-add-overlay "${links[@]}" "${assets[@]}" \
  --java "$T/generated-sources/r" --output-text-symbols "$T/R.txt" -o "$T/resources.ap_"

# 4. One R per library package, holding that library's symbols with the ids of the final link
mkdir -p "$T/aar/rtxt"; rm -f "$T"/aar/rtxt/*.txt
for d in "$T"/aar/x/*/; do
  [ -f "$d/R.txt" ] && [ -s "$d/R.txt" ] && [ -f "$T/aar/main/$(basename "$d").aar" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && cat "$d/R.txt" >> "$T/aar/rtxt/$pkg.txt"
done
for t in "$T"/aar/rtxt/*.txt; do
  pkg=$(basename "$t" .txt); out="$T/generated-sources/libr/${pkg//.//}"
  mkdir -p "$out"
  awk -v pkg="$pkg" '
    FNR == NR { k = $2 " " $3; if (!(k in want)) { want[k] = 1 }; next }
    ($2 " " $3) in want && !(($2 " " $3) in done) {
      done[$2 " " $3] = 1
      v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v)
      if ($1 == "int[]") { gsub(/[{}]/, "", v); v = "{" v "}" }
      body[$2] = body[$2] "    public static final " $1 " " $3 " = " v ";\n"
    }
    END {
      printf "package %s;\n\npublic final class R {\n", pkg
      for (ty in body) printf "  public static final class %s {\n%s  }\n", ty, body[ty]
      print "}"
    }' "$t" "$T/R.txt" > "$out/R.java"
done

# 5. Where Robolectric finds the manifest and the resources
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
EOF
