package com.privimex.messenger;

import com.privimex.messenger.dialog.DialogBox;
import com.privimex.messenger.util.HushURL;
import com.privimex.messenger.util.HushUsername;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;
import org.bouncycastle.openpgp.operator.PBESecretKeyDecryptor;
import org.bouncycastle.openpgp.operator.bc.BcKeyFingerprintCalculator;
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyDataDecryptorFactory;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyKeyEncryptionMethodGenerator;
import org.bouncycastle.util.io.Streams;
import org.eclipse.swt.widgets.Button;

/**
 * The HushEngine signs the user in with the key service and does the
 * OpenPGP work of the chat: a message is encrypted to the recipient's
 * public key and decrypted with the user's own secret key, which is
 * unlocked with the passphrase at sign-in.
 */

public class HushEngine {


	/**
	 * This is the messenger, whose master settings give the key
	 * service's address (keyserver_url) and the IMAP server's name
	 * (imap_server_name).
	 */

	private Messenger messenger;


	/**
	 * These are the unlocked key pairs of the signed-in account, keyed by
	 * their key ID (a Long).
	 */

	private Hashtable keyPairs = new Hashtable();


	public HushEngine(Messenger mymessenger) {

		messenger = mymessenger;
	}


	/**
	 * Fetches the account's secret key from the key service and unlocks it
	 * with the passphrase.  On success the messenger gets the account's
	 * settings, the login window closes and the contacts window opens;
	 * otherwise an error dialog says why and the sign-in button is enabled
	 * again.  Runs on a worker thread or on the UI thread.
	 */

	public void authenticate(String alias, String passphrase, final Button signInButton) {

		/* The message tells how far the sign-in got when it failed */

		String error = "Could not reach the key server.\nAre you connected to the Internet?";

		try {
			String armoured = fetchKey(alias, ".sec.asc");

			error = "The secret key of " + alias + " could not be read.";
			PGPSecretKeyRing ring = new PGPSecretKeyRing(PGPUtil.getDecoderStream(toStream(armoured)), new BcKeyFingerprintCalculator());
			PBESecretKeyDecryptor decryptor = new BcPBESecretKeyDecryptorBuilder(new BcPGPDigestCalculatorProvider()).build(passphrase.toCharArray());

			error = "Wrong passphrase for " + alias + ".\nPlease try again.";
			Hashtable keys = new Hashtable();

			for (Iterator it = ring.getSecretKeys(); it.hasNext(); ) {
				PGPSecretKey key = (PGPSecretKey) it.next();
				keys.put(Long.valueOf(key.getKeyID()), key.extractKeyPair(decryptor));
			}
			keyPairs = keys;
			error = null;

		} catch (FileNotFoundException e) {
			Messenger.logStackTrace(e);
			error = "Unknown email address: " + alias + "\nPlease check the address and try again.";
		} catch (Throwable t) {
			Messenger.logStackTrace(t);
		}

		if (error != null) {

			/* Tell the user and let them try again */

			final String message = error;
			messenger.getDisplay().syncExec(new Runnable() {
				public void run() {
					if (!signInButton.isDisposed()) signInButton.setEnabled(true);
					new DialogBox("Error", message, Messenger.WHITE);
				}
			});
			return;
		}

		/* Signed in: the messenger is set up before the login window closes */

		messenger.setJabberUsername(HushUsername.fromEmail(alias));
		messenger.setJabberPassword(passphrase);
		messenger.setImapServer(messenger.getParameter("imap_server_name"));
		messenger.setAlias(alias);
		messenger.setAuthenticated(true);

		messenger.getDisplay().syncExec(new Runnable() {
			public void run() {
				try {
					messenger.getLoginWindow().storeLoginHistory();
					messenger.getLoginWindow().close();
					messenger.buildContactsWindow();
					messenger.connect();
				} catch (Throwable t) {
					Messenger.logStackTrace(t);
				}
			}
		});
	}


	/**
	 * Returns the text as an ASCII-armoured OpenPGP message (AES-256 with an
	 * integrity packet) for the recipient's public key from the key service.
	 */

	public String encrypt(String recipientEmail, String text) throws IOException, PGPException {

		PGPPublicKeyRing ring = new PGPPublicKeyRing(PGPUtil.getDecoderStream(toStream(fetchKey(recipientEmail, ".pub.asc"))), new BcKeyFingerprintCalculator());

		/* An RSA primary key can encrypt too, but the encryption subkey is preferred */

		PGPPublicKey key = null;

		for (Iterator it = ring.getPublicKeys(); it.hasNext(); ) {
			PGPPublicKey candidate = (PGPPublicKey) it.next();
			if (candidate.isEncryptionKey() && (key == null || !candidate.isMasterKey())) key = candidate;
		}
		if (key == null) throw new PGPException("No encryption key for " + recipientEmail);

		/* The literal data packet, then the encrypted one around it, then the armour */

		ByteArrayOutputStream literal = new ByteArrayOutputStream();
		byte[] plain = text.getBytes("UTF-8");
		OutputStream literalOut = new PGPLiteralDataGenerator().open(literal, PGPLiteralData.UTF8, "", plain.length, new Date());
		literalOut.write(plain);
		literalOut.close();

		PGPEncryptedDataGenerator generator = new PGPEncryptedDataGenerator(
				new BcPGPDataEncryptorBuilder(SymmetricKeyAlgorithmTags.AES_256).setWithIntegrityPacket(true).setSecureRandom(new SecureRandom()));
		generator.addMethod(new BcPublicKeyKeyEncryptionMethodGenerator(key));

		ByteArrayOutputStream armoured = new ByteArrayOutputStream();
		ArmoredOutputStream armourOut = new ArmoredOutputStream(armoured);
		OutputStream encryptedOut = generator.open(armourOut, literal.size());
		encryptedOut.write(literal.toByteArray());
		encryptedOut.close();
		armourOut.close();

		return armoured.toString("UTF-8");
	}


	/**
	 * Returns the text of an ASCII-armoured OpenPGP message for the
	 * signed-in account; throws if it is not for this account or fails
	 * its integrity check.
	 */

	public String decrypt(String text) throws IOException, PGPException {

		BcPGPObjectFactory factory = new BcPGPObjectFactory(PGPUtil.getDecoderStream(toStream(text)));
		Object object = factory.nextObject();

		/* A marker packet may come first */

		if (!(object instanceof PGPEncryptedDataList)) object = factory.nextObject();

		PGPPublicKeyEncryptedData data = null;
		PGPKeyPair key = null;

		for (Iterator it = ((PGPEncryptedDataList) object).getEncryptedDataObjects(); key == null && it.hasNext(); ) {
			data = (PGPPublicKeyEncryptedData) it.next();
			key = (PGPKeyPair) keyPairs.get(Long.valueOf(data.getKeyIdentifier().getKeyId()));
		}
		if (key == null) throw new PGPException("The message is not encrypted for this account");

		factory = new BcPGPObjectFactory(data.getDataStream(new BcPublicKeyDataDecryptorFactory(key)));
		object = factory.nextObject();

		if (object instanceof PGPCompressedData) object = new BcPGPObjectFactory(((PGPCompressedData) object).getDataStream()).nextObject();
		if (!(object instanceof PGPLiteralData)) throw new PGPException("The message holds no text");

		String plain = new String(Streams.readAll(((PGPLiteralData) object).getInputStream()), "UTF-8");

		if (!data.isIntegrityProtected() || !data.verify()) throw new PGPException("The message failed its integrity check");

		return plain;
	}


	/**
	 * Fetches a key file of the address from the key service; an address
	 * the service has no key for throws FileNotFoundException.
	 */

	private String fetchKey(String address, String suffix) throws IOException {

		try {
			return HushURL.httpGet(messenger.getParameter("keyserver_url") + "/" + address + suffix, null, null);
		} catch (IOException e) {
			if (e instanceof FileNotFoundException || (e.getMessage() != null && e.getMessage().startsWith("HTTP Response")))
				throw new FileNotFoundException("Unknown email address: " + address);
			throw e;
		}
	}


	private static InputStream toStream(String text) throws IOException {

		return new ByteArrayInputStream(text.getBytes("UTF-8"));
	}
}
