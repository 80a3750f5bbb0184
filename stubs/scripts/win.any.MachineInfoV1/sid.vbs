#!/usr/bin/env python3
"""Stand-in for sid.vbs (MachineInfoV1, GroupsV3): prints the SID of the machine and of the domain it
belongs to from the stand-in machine's accounts.txt, as one [SID] node with the properties machine and
domain (empty when the machine is in no domain). Without a machine SID it fails on standard error."""
import os
import sys

sys.path.insert(0, os.path.join(os.path.dirname(os.path.dirname(os.path.dirname(os.path.abspath(__file__)))), "bin"))
import winmachine

sids = {kind: sid for name, kind, sid in winmachine.read_accounts() if kind in ("machine", "domain")}
if "machine" not in sids:
    sys.stderr.write("sid.vbs: the SID of this machine could not be read\n")
    sys.exit(1)
print("[SID]\nmachine=%s\ndomain=%s" % (sids["machine"], sids.get("domain", "")))
