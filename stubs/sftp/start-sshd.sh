#!/bin/sh
# Stand-in set-up (not part of the program): the SFTP server of the IDES, MO, MY, UY and Albania
# deliveries is here Debian's own OpenSSH server (package openssh-server), started on this machine
# for the SFTP tests. Run as root. It creates the test user with its password, a host key of its
# own and the folders inbox/ and outbox/ in the user's home, and starts sshd on 127.0.0.1, port
# $SFTP_TEST_PORT, with password login and the internal SFTP server. Stop it with
#   kill $(cat $SFTP_TEST_DIR/sshd.pid)
# The values below are the defaults the tests use (system properties sftp.test.port,
# sftp.test.user, sftp.test.password override them there).
set -e
PORT=${SFTP_TEST_PORT:-2222}
USER_NAME=${SFTP_TEST_USER:-trsftp}
PASSWORD=${SFTP_TEST_PASSWORD:-trsftp-test}
DIR=${SFTP_TEST_DIR:-/tmp/trsuite-sshd}

id "$USER_NAME" >/dev/null 2>&1 || useradd -m -s /bin/sh "$USER_NAME"
echo "$USER_NAME:$PASSWORD" | chpasswd
HOME_DIR=$(getent passwd "$USER_NAME" | cut -d: -f6)
mkdir -p "$HOME_DIR/inbox" "$HOME_DIR/outbox"
chown "$USER_NAME" "$HOME_DIR/inbox" "$HOME_DIR/outbox"

mkdir -p "$DIR" /run/sshd
chmod 700 "$DIR"
[ -f "$DIR/ssh_host_ed25519_key" ] || ssh-keygen -q -t ed25519 -N '' -f "$DIR/ssh_host_ed25519_key"
cat > "$DIR/sshd_config" <<EOF
Port $PORT
ListenAddress 127.0.0.1
HostKey $DIR/ssh_host_ed25519_key
PidFile $DIR/sshd.pid
AllowUsers $USER_NAME
PasswordAuthentication yes
KbdInteractiveAuthentication no
PubkeyAuthentication no
PermitRootLogin no
UsePAM no
Subsystem sftp internal-sftp
EOF
/usr/sbin/sshd -f "$DIR/sshd_config" -E "$DIR/sshd.log"
echo "sshd (SFTP) on 127.0.0.1:$PORT, user $USER_NAME, pid $(cat "$DIR/sshd.pid")"
