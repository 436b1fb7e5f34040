#!/bin/bash
# Builds the stand-in for the native wallet library libwallet-sdk (no registry serves it):
# wallet_sdk.c, which hands every WalletSdkBridge call through JNI to walletsdk.standin.WalletSdkStandin
# (stubs/java). Usage: build.sh <dir>/wallet-sdk/libs/linux
# The library lands in <dir>/wallet-sdk/libs/linux/<JNA Platform.ARCH>/libwallet-sdk.so, where
# wallet.proxy.setJnaLibPath() looks for it.
set -euo pipefail
out=${1:?usage: build.sh <dir>/wallet-sdk/libs/linux}
here=$(cd "$(dirname "$0")" && pwd)
case "$(uname -m)" in
    x86_64|amd64) arch=x86-64 ;;
    aarch64|arm64) arch=aarch64 ;;
    i?86) arch=x86 ;;
    *) arch=$(uname -m) ;;
esac
jdk=""
if command -v javac >/dev/null; then jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")"); fi
if [ ! -f "$jdk/include/jni.h" ]; then jdk=${JAVA_HOME:-}; fi
if [ ! -f "$jdk/include/jni.h" ]; then echo "build.sh: no JDK with include/jni.h found" >&2; exit 1; fi
lib="$out/$arch/libwallet-sdk.so"
mkdir -p "$out/$arch"
if [ -f "$lib" ] && [ "$lib" -nt "$here/wallet_sdk.c" ] && [ "$lib" -nt "$0" ]; then exit 0; fi
gcc -shared -fPIC -O2 -Wall -Wextra -fvisibility=hidden \
    -I"$jdk/include" -I"$jdk/include/linux" \
    -o "$lib" "$here/wallet_sdk.c" -ldl -lpthread
