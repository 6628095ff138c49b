/*
 * The view model lists signing certificates from JCSP key stores and logs in by signing a
 * server-issued code with the chosen key. Init sets the reader name from a stored index and calls
 * load, which fills loadedKeyStores and posts alias and description pairs to aliasesData. connect
 * depends on that state: it maps the selected list position back to an alias and then to the key
 * store that holds it, so load must finish first. Prompts and results go out as events on
 * eventsData, and the login data is written to AppPrefs.
 */
package com.app.pdfsign.viewmodel

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.icu.text.SimpleDateFormat
import android.os.Build
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import com.app.pdfsign.R
import com.app.pdfsign.network.requestCode
import com.app.pdfsign.network.requestToken
import com.app.pdfsign.utils.AppPrefs
import com.app.pdfsign.utils.CMS
import com.app.pdfsign.utils.Event
import com.app.pdfsign.utils.SDKUtils
import com.app.pdfsign.utils.getPrivateKey
import com.app.pdfsign.utils.tryOrNull
import com.app.pdfsign.viewmodel.base.BaseViewModel
import java.security.KeyStore
import java.security.cert.X509Certificate
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.bouncycastle.asn1.x500.style.BCStyle
import org.bouncycastle.asn1.x500.style.IETFUtils
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder
import ru.CryptoPro.JCSP.CSPConfig

class AuthViewModel(application: Application) : BaseViewModel(application) {

	val aliasesData = MutableLiveData<List<Pair<String, String>>>()

	/**
	 * Maps each key store that has aliases to its alias list, in insertion order; connect scans it
	 * to find the store holding the chosen alias.
	 */
	private val loadedKeyStores = linkedMapOf<KeyStore, List<String>>()
	private val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

	init {
		// The stored index picks the reader: 0 gives "JaCarta" and 1 gives "Rutoken"; any other
		// index throws.
		CSPConfig.INSTANCE.getCSPProviderInfo().config.readerName = listOf("JaCarta", "Rutoken")[AppPrefs.reader]
		load()
	}

	fun load() {
		launchOnIO(loading = false) {
			val keyStoreTypes = SDKUtils.getKeyStoreTypeList()
			// Clearing first keeps stores from an earlier load out of the lookup that connect
			// uses.
			loadedKeyStores.clear()
			val aliases = mutableListOf<Pair<String, String>>()
			keyStoreTypes.forEach { type ->
				val keyStore = KeyStore.getInstance(type, "JCSP")
				keyStore.load(null, null)
				val keystoreAliases = keyStore.aliases().toList()
				if (keystoreAliases.isNotEmpty()) {
					val from = context.getString(R.string.from)
					val till = context.getString(R.string.till)
					loadedKeyStores[keyStore] = keystoreAliases
					val simpleDateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
					// Each entry: alias to "surname name / validity period / organization"
					aliases.addAll(keystoreAliases.map {
						val certificate = (keyStore.getCertificate(it) as X509Certificate)
						val holder = JcaX509CertificateHolder(certificate)
						// Each name part goes through tryOrNull and then orEmpty, so a certificate
						// with no given name still yields a first line holding the surname.
						val firstName = tryOrNull { IETFUtils.valueToString(holder.subject.getRDNs(BCStyle.GIVENNAME)[0].first.value) }.orEmpty()
						val lastName = tryOrNull { IETFUtils.valueToString(holder.subject.getRDNs(BCStyle.SURNAME)[0].first.value) }.orEmpty()
						val organization = tryOrNull { IETFUtils.valueToString(holder.subject.getRDNs(BCStyle.O)[0]?.first?.value) }.orEmpty()
						it to "$lastName $firstName\n$from ${simpleDateFormat.format(certificate.notBefore)} $till ${simpleDateFormat.format(certificate.notAfter)}\n$organization"
					})
				}
			}

			// The list is posted even when empty, so observers still get an empty list after the
			// toast.
			if (aliases.isEmpty()) {
				withContext(Dispatchers.Main) {
					Toast.makeText(getApplication<Application>(), R.string.no_aliases_found, Toast.LENGTH_SHORT).show()
				}
			}
			aliasesData.postValue(aliases)
		}
	}

	fun connect(domain: String, selectedAliasPosition: Int, password: String) {
		// Huawei devices need Bluetooth switched on before connecting
		if (null != bluetoothAdapter) {
			// Only Huawei devices, matched by manufacturer or brand, with Bluetooth off are
			// stopped here; a device with no adapter skips the check.
			if (!bluetoothAdapter.isEnabled &&
				(Build.MANUFACTURER.contains("huawei", ignoreCase = true) ||
						Build.BRAND.contains("huawei", ignoreCase = true))
			) {
				eventsData.postValue(Event(EVENT_TYPE_ENABLE_BLUETOOTH))
				return
			}
		}

		// Any nonzero result from checkAndSave asks the UI for a license and stops the login.
		if (0 != CSPConfig.INSTANCE.getCSPProviderInfo().license.checkAndSave()) {
			eventsData.postValue(Event(EVENT_TYPE_LICENSE_NEEDED))
			return
		}

		launchOnIO(loading = false) {
			// A bare name without a dot gets the default domain suffix
			val domainComplete = if (domain.contains(".")) domain else "$domain.auth-host.example"
			// If no list has been posted yet, currentAlias is null, no store matches and the
			// not-found toast is shown.
			val currentAlias = aliasesData.value?.get(selectedAliasPosition)?.first
			val keyStore = loadedKeyStores
				.entries
				.firstOrNull { entry ->
					entry.value.any { it == currentAlias }
				}
				?.key

			if (null == keyStore) {
				withContext(Dispatchers.Main) {
					Toast.makeText(getApplication<Application>(), R.string.keystore_not_found, Toast.LENGTH_SHORT).show()
				}
				return@launchOnIO
			}

			val cert: X509Certificate = keyStore.getCertificate(currentAlias) as X509Certificate
			// The serial number is sent as uppercase hex padded to 32 characters, so serial 255
			// becomes 30 zeros followed by "FF".
			val serialHex = cert.serialNumber.toString(16).padStart(32, '0').uppercase()
			val firstStepAnswer = requestCode(domainComplete, serialHex)
			val msgBytes = firstStepAnswer.encodeToByteArray()
			val signer = keyStore.getPrivateKey(currentAlias, password)
			// The first answer's bytes are signed as CMS with the alias's private key and
			// certificate, and the signature goes back with that answer in the second request.
			val signedContent = CMS.create(msgBytes, false, arrayOf(signer), arrayOf(cert), true, true)
			val secondStepAnswer = requestToken(domainComplete, firstStepAnswer, signedContent)
			AppPrefs.token = secondStepAnswer.token.token
			AppPrefs.tokenId = secondStepAnswer.token.tokenId.toString()
			AppPrefs.uid = secondStepAnswer.token.uid.toString()
			AppPrefs.domain = domainComplete
			AppPrefs.alias = currentAlias
			AppPrefs.password = password
			eventsData.postValue(Event(EVENT_TYPE_AUTHORIZED))
		}
	}

	fun changeReaderAndUpdateList(readerIndex: Int) {
		// This only stores the index and asks for a restart; the new reader name takes effect when
		// init runs again.
		launchOnIO(false) {
			AppPrefs.reader = readerIndex
			eventsData.postValue(Event(EVENT_TYPE_RESTART))
		}
	}
	companion object {
		const val EVENT_TYPE_LICENSE_NEEDED = "license"
		const val EVENT_TYPE_ENABLE_BLUETOOTH = "bluetooth"
		const val EVENT_TYPE_AUTHORIZED = "authorized"
		const val EVENT_TYPE_RESTART = "restart"
	}
}
