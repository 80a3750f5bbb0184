#!/usr/bin/env python3
"""Stand-in for groups.vbs (GroupsV3): prints the groups the machine holds, from the stand-in machine's
groups.txt and accounts.txt, as [group] nodes (name, groupSID, domainName, comment, scope, type) and
[member] nodes (name, itemType, itemSID, parentSID). A domain controller (ProductType LanmanNT in the
registry) holds all groups of its domain, other machines their local groups only; the argument
localOnBDC keeps a domain controller to its local groups too."""
import os
import sys

sys.path.insert(0, os.path.join(os.path.dirname(os.path.dirname(os.path.dirname(os.path.abspath(__file__)))), "bin"))
import winmachine

options = winmachine.load_registry().get("HKEY_LOCAL_MACHINE\\SYSTEM\\CURRENTCONTROLSET\\CONTROL\\PRODUCTOPTIONS", ("", {}))[1]
controller = options.get("PRODUCTTYPE", ("", "", ""))[2] == "LanmanNT" and "localOnBDC" not in sys.argv[1:]
accounts = {name.upper(): (kind, sid) for name, kind, sid in winmachine.read_accounts()}
try:
    groups = winmachine.read_groups()
except OSError as e:
    sys.stderr.write("groups.vbs: the groups could not be read: %s\n" % e.strerror)
    sys.exit(1)
out = []
for group in groups:
    if group["scope"] != "local" and not controller:
        continue
    sid = accounts.get(group["name"].upper(), ("", ""))[1]
    out += ["[group]", "name=" + group["name"], "groupSID=" + sid, "domainName=" + group["name"].partition("\\")[0],
            "comment=" + group["comment"], "scope=" + group["scope"], "type=" + group["type"]]
    for member in group["members"]:
        kind, member_sid = accounts.get(member.upper(), ("", ""))
        out += ["[member]", "name=" + member, "itemType=" + kind, "itemSID=" + member_sid, "parentSID=" + sid]
sys.stdout.buffer.write(("\n".join(out) + "\n").encode("utf-8"))
