#!/bin/bash
# Compile app + AAR resources with Debian's aapt (v1) into a resource apk, and R.java for the app and every library package.
# usage: aapt.sh <manifest> <app res dir> <aars dir> <work dir> <gen dir> <out apk> [excluded R packages, colon separated]
set -euo pipefail
MANIFEST=$1; APPRES=$2; AARS=$3; WORK=$4; GEN=$5; OUT=$6; EXCL=":${7:-}:"
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
rm -rf "$WORK" && mkdir -p "$WORK"
# API-29 framework-res has no android:dataExtractionRules (API 31): aapt gets a manifest copy without that line
sed '/android:dataExtractionRules=/d' "$MANIFEST" > "$WORK/AndroidManifest.xml"; MANIFEST="$WORK/AndroidManifest.xml"
S_ARGS=(-S "$APPRES"); PKGS=()
for d in "$AARS"/*/; do
  n=$(basename "$d")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$WORK/$n"
    # aapt v1 knows no AAPT2 <id name=".."/> shorthand
    find "$WORK/$n" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    # API-29 framework-res has no android:lStar (API 31): drop the attr reference from styleables
    find "$WORK/$n" -path '*/values*/*.xml' -exec sed -i -E '/<attr name="android:lStar"[[:space:]]*\/>/d' {} +
    # resources for API 30+ reference framework attrs that API-29 framework-res lacks (e.g. android:windowSplashScreen*): leave them out
    find "$WORK/$n" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -rf {} +
    S_ARGS+=(-S "$WORK/$n")
  fi
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [[ "$EXCL" == *":$p:"* ]] || PKGS+=("$p")
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
mkdir -p "$GEN" "$(dirname "$OUT")"
rm -rf "$GEN" && mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" "${S_ARGS[@]}" -I "$FRAMEWORK" \
  -J "$GEN" --extra-packages "$EXTRA" -F "$OUT"
python3 "$(dirname "$0")/patch_r.py" "$GEN"
# packages whose R.java is committed in the sources (e.g. the app's own, ids pinned by res/values/public.xml): drop the generated copy
IFS=: read -ra EX <<< "${7:-}"
for p in "${EX[@]}"; do [ -n "$p" ] && rm -f "$GEN/${p//.//}/R.java"; done
echo "aapt: $(ls "$OUT") with $(find "$GEN" -name R.java | wc -l) R.java files"
