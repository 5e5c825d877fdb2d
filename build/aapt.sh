#!/usr/bin/env bash
# The resource step of the Maven build (generate-sources), with Debian's aapt v1:
#  - unpacks each AAR that maven-dependency-plugin copied to target/aar/<scope>/ and puts its
#    classes into target/classes (test scope: target/test-classes);
#  - fixes the copies of the AARs' res that aapt v1 rejects;
#  - copies src/main/res to target/aapt/res and pins there the values of the committed R.java
#    (values/public.xml, values/ids_generated.xml);
#  - writes the libraries' R classes (not the app's) to target/generated-sources/aapt and the
#    compiled resources with the manifest to target/resources.ap_ (read by Robolectric).
# aapt's errors name files under target/aapt/res: the same paths as in src/main/res.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target R=target/aapt/res
RJAVA=src/main/java/com/valrenia/capybaraledger/R.java
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] ||
  { echo "needs: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
rm -rf "$T/aapt" "$T/generated-sources/aapt"
mkdir -p "$T/aapt/lib" "$T/generated-sources/aapt" "$T/classes" "$T/test-classes"

libres=() pkgs=()
for aar in "$T"/aar/*/*.aar; do
  d="$T/aapt/lib/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  case "$aar" in
    "$T"/aar/test/*) unzip -qo "$d/classes.jar" -d "$T/test-classes"; continue ;;
    *) unzip -qo "$d/classes.jar" -d "$T/classes" ;;
  esac
  # a library with resources (R.txt lists them) has classes that use its own R class
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  [ -d "$d/res" ] || continue
  libres+=(-S "$d/res")
  # aapt v1 rejects <id name=".."/> (lifecycle, savedstate) and a format on android: attrs
  # (constraintlayout) ...
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
  # ... and forward @id/ references (material): declare every id the library's xml names
  mkdir -p "$d/res/values"
  { echo '<resources>'
    { grep -rhoE '@\+?id/[A-Za-z0-9_]+' "$d/res" --include='*.xml' || true; } |
      sed 's#.*/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
    echo '</resources>'; } > "$d/res/values/zz_aapt_ids.xml"
done

# The app's res. aapt v1 knows no navigation resources (nothing uses R.navigation).
mkdir -p "$R/values"
[ -d src/main/res ] && cp -r src/main/res/. "$R"
rm -rf "$R"/navigation*
values() { find "$R" -path "$R/values*" -name '*.xml' -exec cat {} + | tr '\n' ' '; }
# R.java as "type name 0x7f......"
awk '/static final class/ { t = $5 }
     /public static int [A-Za-z0-9_]+ = [0-9]+;/ { v = $6; sub(";", "", v); printf "%s %s 0x%08x\n", t, $4, v }' \
  "$RJAVA" > "$T/aapt/rjava.txt"
# what the res tree defines, as "type R-name xml-name" (ids: "id name ID")
{
  for f in "$R"/*/*; do  # res/<type>[-qualifiers]/<name>.<ext>
    dir=${f%/*}; dir=${dir##*/}; n=${f##*/}; n=${n%%.*}
    case "$dir" in values*) ;; *) echo "${dir%%-*} $n $n" ;; esac
  done
  { values | grep -oE '<(string|color|dimen|style|array|string-array|integer-array|integer|bool|plurals|drawable|fraction|item)[[:space:]][^>]*>' || true; } |
    awk '{ tag = substr($1, 2); type = tag; name = ""
           if (match($0, /[[:space:]]name="[^"]*"/)) name = substr($0, RSTART + 7, RLENGTH - 8)
           if (match($0, /[[:space:]]type="[^"]*"/)) type = substr($0, RSTART + 7, RLENGTH - 8)
           else if (tag == "item") next
           if (type ~ /array$/) type = "array"
           k = name; gsub(/\./, "_", k); if (name != "") print type, k, name }'
  { find "$R" -name '*.xml' -exec cat {} + | grep -oE '@\+?id/[A-Za-z0-9_]+' || true; } | sed 's#.*/\(.*\)#id \1 ID#'
} | sort -u > "$T/aapt/defined.txt"
{ values | grep -oE '<item[^>]*type="id"[^>]*>' || true; } |
  sed -E 's/.*name="([^"]*)".*/\1/' | sort -u > "$T/aapt/declared-ids.txt"
# Pin each R.java resource that the res tree defines (pins of undefined names make aapt fail);
# attr must stay type 0x01 in aapt v1 and nothing uses R.anim, so neither is pinned.
awk -v pub="$R/values/public.xml" -v ids="$R/values/ids_generated.xml" '
  FILENAME ~ /declared-ids/ { declared[$1] = 1; next }
  FILENAME ~ /defined/ { if ($3 == "ID") id[$2] = 1; else def[$1 " " $2] = $3; next }
  $1 == "attr" || $1 == "anim" { next }
  $1 == "id" && ($2 in id) {
    if (!($2 in declared)) newids = newids "  <item type=\"id\" name=\"" $2 "\"/>\n"
    pins = pins "  <public type=\"id\" name=\"" $2 "\" id=\"" $3 "\"/>\n"; next }
  ($1 " " $2) in def { pins = pins "  <public type=\"" $1 "\" name=\"" def[$1 " " $2] "\" id=\"" $3 "\"/>\n" }
  END { printf "<resources>\n%s</resources>\n", pins > pub; printf "<resources>\n%s</resources>\n", newids > ids }
' "$T/aapt/declared-ids.txt" "$T/aapt/defined.txt" "$T/aapt/rjava.txt"

pkgs=($(printf '%s\n' "${pkgs[@]}" | sort -u))
aapt package -f -m --auto-add-overlay --non-constant-id \
  -I "$FRAMEWORK" -M src/main/AndroidManifest.xml -S "$R" "${libres[@]}" \
  --custom-package "${pkgs[0]}" --extra-packages "$(IFS=:; echo "${pkgs[*]:1}")" \
  -J "$T/generated-sources/aapt" -F "$T/resources.ap_"
echo "aapt: $(grep -c '<public ' "$R/values/public.xml") resources pinned to R.java's ids, R classes for ${#pkgs[@]} libraries"
