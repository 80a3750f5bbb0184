#!/usr/bin/env python3
"""Stand-in for scm_wua_v2.vbs, the Windows Update Agent scan: `scm_wua_v2.vbs <filter> <assigned>
[<catalog path>]`. It lists the updates of the catalog (the given offline catalog file; without
one, network mode, the update service's catalog, the stand-in machine's wsusscn2.cab) that are not
installed (wmi Win32_QuickFixEngineering), one `vendor|title|product(KB){category type}<severity>`
line each, then `Done`. Filter 0 takes every missing update, 1 the security updates (as MBSA), 2
those plus critical updates, update rollups and service packs; assigned 1 takes only updates assigned
to the machine. A catalog that is missing or not valid gives `Error: ...` on stderr and exit 1."""
import os
import sys

sys.path.insert(0, os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "..", "bin"))
import winmachine

CLASSIFICATIONS = {"0": None, "1": ["Security Updates"],
                   "2": ["Security Updates", "Critical Updates", "Update Rollups", "Service Packs"]}


def fail(text):
    sys.stderr.write("Error: %s\r\n" % text)
    sys.exit(1)


def main(args):
    if len(args) < 2 or args[0] not in CLASSIFICATIONS or args[1] not in ("0", "1"):
        fail("Usage: scm_wua_v2.vbs <0|1|2> <0|1> [catalog]")
    catalog = args[2] if len(args) > 2 and args[2] else winmachine.machine_file("wsusscn2.cab")
    if not os.path.isfile(catalog):
        fail("0x80070002 The catalog file %s was not found." % catalog)
    with open(catalog, encoding="utf-8", errors="replace") as f:
        updates = [line.rstrip("\r\n").split("|") for line in f if line.strip() and not line.startswith("#")]
    if not updates or any(len(u) != 8 for u in updates):
        fail("0x80240021 The catalog file %s is not valid." % catalog)
    installed = set(i.get("HotFixID", "").upper() for i in winmachine.read_wmi("root/cimv2", "Win32_QuickFixEngineering") or [])
    wanted = CLASSIFICATIONS[args[0]]
    out = []
    for kb, vendor, title, product, category, severity, classification, assigned in updates:
        if kb.upper() in installed or (wanted and classification not in wanted) or (args[1] == "1" and assigned != "1"):
            continue
        out.append("%s|%s|%s(%s){%s}<%s>" % (vendor, title, product, kb, category, severity))
    sys.stdout.write("".join(line + "\r\n" for line in out + ["Done"]))


main(sys.argv[1:])
