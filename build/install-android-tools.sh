#!/usr/bin/env bash
# Installs what the Android resource step of the Maven build needs from Debian's packages:
# aapt (v1) and the framework resources it links against. No-op when they are there.
# For .ci/run and new machines:  bash build/install-android-tools.sh
set -euo pipefail
if command -v aapt >/dev/null 2>&1 && [ -f /usr/share/android-framework-res/framework-res.apk ] \
    && command -v python3 >/dev/null 2>&1; then
  exit 0
fi
export DEBIAN_FRONTEND=noninteractive
apt-get update -qq
apt-get install -y -qq aapt android-framework-res python3 >/dev/null
