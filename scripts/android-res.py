#!/usr/bin/env python3
"""Android part of the Maven build (run by exec-maven-plugin in generate-sources).

1. Unpacks each AAR that maven-dependency-plugin copied into target/aars and unzips its classes.jar into
   target/classes (androidx.test ones into target/test-classes), since Maven puts no AAR on a class path.
2. Copies src/main/res to target/res and writes values/public.xml there, pinning every resource that the
   resources define and the committed R.java names to R.java's id.
3. Links the resources with Debian's aapt against framework-res.apk into target/resources.ap_, with the
   R classes of the AARs that have resources in target/generated-sources/r (the app's own R is the committed one),
   and packs stubs/assets as the app's assets (the openRTSP stand-in).
4. Writes com/android/tools/test_config.properties on the test class path so that Robolectric loads them.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

TOP = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(TOP, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MANIFEST = os.path.join(TOP, 'src', 'main', 'AndroidManifest.xml')
R_JAVA = os.path.join(TOP, 'src', 'main', 'java', 'com', 'beldavio', 'android', 'R.java')
APP_PACKAGE = 'com.beldavio.android'
GEN = os.path.join(TARGET, 'generated-sources', 'r')
ASSETS = os.path.join(TOP, 'stubs', 'assets')
FILE_TYPES = {'anim', 'animator', 'color', 'drawable', 'interpolator', 'layout', 'menu', 'mipmap', 'raw', 'xml', 'font'}
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'attr': 'attr',
              'declare-styleable': None, 'integer': 'integer', 'bool': 'bool', 'string-array': 'array',
              'integer-array': 'array', 'array': 'array', 'plurals': 'plurals', 'drawable': 'drawable',
              'fraction': 'fraction'}


def unpack_aars():
    res_dirs, packages = [], []
    for aar in sorted(glob.glob(os.path.join(TARGET, 'aars', '*.aar'))):
        name = os.path.basename(aar)[:-4]
        out = os.path.join(TARGET, 'aar', name)
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        classes = os.path.join(out, 'classes.jar')
        if os.path.exists(classes):
            dest = os.path.join(TARGET, 'test-classes' if name.startswith('androidx.test.') else 'classes')
            with zipfile.ZipFile(classes) as z:
                z.extractall(dest, [n for n in z.namelist() if not n.startswith('META-INF/')])
        res = os.path.join(out, 'res')
        if any(files for _, _, files in os.walk(res)):
            res_dirs.append(res)
            with open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8') as f:
                packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))
    return res_dirs, packages


def r_java_ids():
    ids, kind = {}, None
    with open(R_JAVA, encoding='utf-8') as f:
        for line in f:
            m = re.search(r'public static final class (\w+)', line)
            if m:
                kind = m.group(1)
                continue
            m = re.search(r'public static final int (\w+)\s*=\s*(0x7f[0-9a-fA-F]{6})', line)
            if m and kind != 'styleable':
                ids[(kind, m.group(1))] = m.group(2)
    return ids


def defined_resources(res_dirs):
    """(type, name) of every resource the resource folders define, and the ids only made by @+id/."""
    defined, plus_ids = set(), set()
    for res in res_dirs:
        for folder in os.listdir(res):
            kind = folder.split('-')[0]
            for path in glob.glob(os.path.join(res, folder, '*')):
                if kind in FILE_TYPES:
                    defined.add((kind, os.path.basename(path).split('.')[0]))
                if not path.endswith('.xml'):
                    continue
                with open(path, encoding='utf-8') as f:
                    text = f.read()
                plus_ids.update(re.findall(r'@\+id/(\w+)', text))
                if kind != 'values':
                    continue
                for tag, name in re.findall(r'<([\w-]+)\s[^>]*?\bname="([\w.:]+)"', text):
                    if tag == 'item':
                        item = re.search(r'<item\s[^>]*\bname="%s"[^>]*\btype="(\w+)"|<item\s[^>]*\btype="(\w+)"[^>]*\bname="%s"'
                                         % (re.escape(name), re.escape(name)), text)
                        if item:
                            defined.add((item.group(1) or item.group(2), name))
                    elif tag in VALUE_TAGS and VALUE_TAGS[tag] and ':' not in name:
                        defined.add((VALUE_TAGS[tag], name.replace('.', '_')))
    return defined, plus_ids


def write_public(res_copy, res_dirs):
    ids = r_java_ids()
    defined, plus_ids = defined_resources(res_dirs)
    lines = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
    for name in sorted(plus_ids):
        if ('id', name) in ids and ('id', name) not in defined:
            lines.append('    <item type="id" name="%s"/>' % name)
            defined.add(('id', name))
    names = {}
    for (kind, name) in defined:
        names[(kind, name.replace('.', '_'))] = name
    for (kind, name), value in sorted(ids.items(), key=lambda e: e[1]):
        if (kind, name) in names:
            lines.append('    <public type="%s" name="%s" id="%s"/>' % (kind, names[(kind, name)], value))
    lines.append('</resources>')
    os.makedirs(os.path.join(res_copy, 'values'), exist_ok=True)
    with open(os.path.join(res_copy, 'values', 'public.xml'), 'w', encoding='utf-8') as f:
        f.write('\n'.join(lines) + '\n')


def main():
    res_dirs, packages = unpack_aars()
    res_copy = os.path.join(TARGET, 'res')
    shutil.rmtree(res_copy, ignore_errors=True)
    shutil.copytree(os.path.join(TOP, 'src', 'main', 'res'), res_copy)
    write_public(res_copy, [res_copy] + res_dirs)
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    apk = os.path.join(TARGET, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', MANIFEST, '-I', FRAMEWORK, '-F', apk, '-J', GEN,
           '-S', res_copy, '-A', ASSETS]
    for res in res_dirs:
        cmd += ['-S', res]
    if packages:
        cmd += ['--extra-packages', ':'.join(packages)]
    subprocess.run(cmd, check=True)
    shutil.rmtree(os.path.join(GEN, *APP_PACKAGE.split('.')))
    config = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w', encoding='utf-8') as f:
        f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n'
                % (apk, MANIFEST, APP_PACKAGE))


if __name__ == '__main__':
    sys.exit(main())
