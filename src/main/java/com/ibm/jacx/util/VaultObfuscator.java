/*
 * Derives a 512-byte key from a password and XORs streams with it, so the same pass both encodes
 * and decodes. The constructor builds the key once, then fusc or defusk copy input to output chunk
 * by chunk. The key is the only state that changes, so one instance can process many streams.
 */
package com.ibm.jacx.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * XOR obfuscation of vault data with a 512 byte key derived from the
 * vault password by repeated MD5 hashing.
 */
public final class VaultObfuscator {

	private String vaultPass;
	private byte[] vaultKey = new byte[512];
	/**
	 * Next free slot in vaultKey; each 16-byte MD5 digest moves it forward by 16.
	 */
	private int vaultKeyidx = 0;

	
	private void addToVaultKey(byte[] table) {
		int i = 0;
		for (i=0; i < table.length; i++) {
			vaultKey[vaultKeyidx + i] = table[i];
		}
		vaultKeyidx +=i;
	}
	
	private void createByteKey() {
		try {
			byte[] digest;
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(vaultPass.getBytes());
			
			digest = md5.digest();
			addToVaultKey(digest);
			
			// One digest plus 31 more gives 32 x 16 = 512 bytes, which exactly fills vaultKey.
			// Each round hashes the whole buffer, including tail bytes that are still zero.
			for (int i = 0; i < 31; i++) {				
				md5.update(vaultKey);
				digest = md5.digest();
				addToVaultKey(digest);
			}
			// The finished key is stored reversed, so the last digest's bytes come first.
			byte[] revVaultKey = new byte[512];
			for (int i=0;i<vaultKey.length; i++) {
				revVaultKey[i] = vaultKey[vaultKey.length-1-i];
			}
			vaultKey = revVaultKey;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}
	
	public VaultObfuscator(String vaultPass) {
		this.vaultPass = vaultPass;
		createByteKey();
	}
	
	

	/**
	 * Decoding is the same XOR as encoding.
	 */
	public void defusk(DataInputStream file, DataOutputStream tempFile) {
		fusc(file, tempFile);
	}
	
	public void fusc(DataInputStream file, DataOutputStream tempFile) {
		
		try {
			int count=0;
			byte[] readBytes = new byte[512];
			// Each chunk returned by read is XORed starting at key index 0, so a full 512-byte
			// chunk uses the whole key once.
			while ((count = file.read(readBytes)) != -1) {
				byte[] xoredBytes = new byte[count];

				for (int i=0;i<count;i++) {
					xoredBytes[i] = (byte)(readBytes[i] ^ vaultKey[i]);
				}
				tempFile.write(xoredBytes);
			}
		
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes one fixed file into another; the output stream is flushed and closed only when no
	 * exception occurs.
	 */
	public static void main(String[] args) {
		VaultObfuscator obfuscator = new VaultObfuscator("vault_password");
		
		File file = new File("D:/Eclipse_workspace/25. win.any.OraPwdFunctionsV1/vault/oravault.enc");
		File decryptedFile = new File("d:/decrypt.txt");
		
		ByteArrayInputStream bais = new ByteArrayInputStream("cokolwiek".getBytes());
		new DataInputStream(bais);
		DataInputStream dis;
		try {
			FileInputStream fis = new FileInputStream(file);
			dis = new DataInputStream(fis);
			
			DataOutputStream dos = new DataOutputStream(new FileOutputStream(decryptedFile));
			
			decryptedFile.createNewFile();
			obfuscator.defusk(dis, dos);
			dos.flush();
			dos.close();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
