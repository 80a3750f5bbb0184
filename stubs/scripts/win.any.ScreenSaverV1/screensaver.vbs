#!/usr/bin/env python3
"""Stand-in for screensaver.vbs: `screensaver.vbs /regtool:<path of regtool.exe> [/osname:...]`.
For each user profile of the stand-in registry (ProfileList, S-1-5-21-... SIDs) it reads the
screen-saver values of the user's hive through regtool.exe, a policy value
(Software\\Policies\\Microsoft\\Windows\\Control Panel\\Desktop) before the user's own (Control
Panel\\Desktop), and prints between [START INFO] and [END INFO] eight lines a user: name,
ScreenSaveActive(policy|user), ScreenSaverIsSecure, ScreenSaveTimeOut, SCRNSAVE.EXE (NONE if
unset), LoggedIn (the hive has a Volatile Environment key), IsLocal and Domain (from accounts.txt).
A regtool.exe that is missing or fails gives a [REGTOOL ERROR] line; a missing ProfileList key a
script error on stderr and exit code 1."""
import os
import subprocess
import sys

sys.path.insert(0, os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "..", "bin"))
import winmachine

PROFILES = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion\\ProfileList"
POLICY = "Software\\Policies\\Microsoft\\Windows\\Control Panel\\Desktop"
USER = "Control Panel\\Desktop"


class RegtoolError(Exception):
    pass


def regtool(tool, key, name):
    """The value's data, or None when it is not set."""
    if not os.path.isfile(tool):
        raise RegtoolError("%s was not found" % tool)
    result = subprocess.run([tool, key, name], capture_output=True, text=True)
    if result.returncode > 1:
        raise RegtoolError(result.stderr.strip())
    return result.stdout.strip() if result.returncode == 0 else None


def setting(tool, sid, name):
    """(value, "policy"|"user") of one screen-saver setting; the value is None when unset."""
    for kind, path in (("policy", POLICY), ("user", USER)):
        value = regtool(tool, "HKEY_USERS\\%s\\%s" % (sid, path), name)
        if value is not None:
            return value, kind
    return None, "user"


def main(args):
    tool = ""
    for arg in args:
        if arg.lower().startswith("/regtool:"):
            tool = arg[9:].replace("\\", "/")
    keys = winmachine.load_registry()
    if PROFILES.upper() not in keys:
        sys.stderr.write("screensaver.vbs(1, 1) Microsoft VBScript runtime error: Path not found: %s\n" % PROFILES)
        sys.exit(1)
    machine = [a[0] for a in winmachine.read_accounts() if a[1] == "machine"]
    accounts = dict((a[2], a[0]) for a in winmachine.read_accounts())
    out = ["[START INFO]"]
    try:
        for profile in winmachine.subkeys(keys, PROFILES):
            sid = profile.split("\\")[-1]
            if not sid.startswith("S-1-5-21-"):
                continue
            domain, _, user = accounts.get(sid, "\\" + sid).rpartition("\\")
            active, kind = setting(tool, sid, "ScreenSaveActive")
            out.append("UserName=%s" % user)
            out.append("ScreenSaveActive(%s)=%s" % (kind, active or "0"))
            out.append("ScreenSaverIsSecure=%s" % (setting(tool, sid, "ScreenSaverIsSecure")[0] or "0"))
            out.append("ScreenSaveTimeOut=%s" % (setting(tool, sid, "ScreenSaveTimeOut")[0] or "0"))
            out.append("SCRNSAVE.EXE=%s" % (setting(tool, sid, "SCRNSAVE.EXE")[0] or "NONE"))
            out.append("LoggedIn=%d" % (("HKEY_USERS\\%s\\VOLATILE ENVIRONMENT" % sid).upper() in keys))
            out.append("IsLocal=%d" % (domain.upper() in [m.upper() for m in machine]))
            out.append("Domain=%s" % domain)
    except RegtoolError as e:
        out.append("[REGTOOL ERROR] %s" % e)
    out.append("[END INFO]")
    sys.stdout.write("".join(line + "\r\n" for line in out))


main(sys.argv[1:])
