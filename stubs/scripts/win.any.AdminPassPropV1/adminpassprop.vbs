#!/usr/bin/env python3
"""Stand-in for adminpassprop.vbs (AdminPassPropV1): prints the password-complexity and admin-lockout
flags of the machine's domain, from the pwdProperties of the stand-in machine's domainpolicy.txt, as one
[AdminPasswordProperties] node with DOMAIN_PASSWORD_COMPLEX and DOMAIN_LOCKOUT_ADMINS (1 or 0).
Without that file the domain cannot be reached and it fails on standard error."""
import os
import sys

sys.path.insert(0, os.path.join(os.path.dirname(os.path.dirname(os.path.dirname(os.path.abspath(__file__)))), "bin"))
import winmachine

try:
    with open(winmachine.machine_file("domainpolicy.txt"), encoding="utf-8") as f:
        policy = dict(line.strip().split("=", 1) for line in f if "=" in line and not line.startswith("#"))
except OSError:
    sys.stderr.write("adminpassprop.vbs: The specified domain either does not exist or could not be contacted\n")
    sys.exit(1)
flags = int(policy["pwdProperties"])
print("[AdminPasswordProperties]\nDOMAIN_PASSWORD_COMPLEX=%d\nDOMAIN_LOCKOUT_ADMINS=%d" % (flags & 1, flags >> 3 & 1))
