package com.app.pdfsign.utils

import android.content.Context
import android.util.Log
import android.widget.Toast
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.Security
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.util.Collections
import java.util.LinkedList
import ru.CryptoPro.AdES.AdESConfig
import ru.CryptoPro.JCP.JCP
import ru.CryptoPro.JCPxml.XmlInit
import ru.CryptoPro.JCPxml.dsig.internal.dom.XMLDSigRI
import ru.CryptoPro.JCSP.CSPConfig
import ru.CryptoPro.JCSP.JCSP
import ru.CryptoPro.JCSP.support.BKSTrustStore
import ru.CryptoPro.reprov.RevCheck
import ru.CryptoPro.ssl.util.cpSSLConfig
import org.apache.xml.security.utils.resolver.ResourceResolver

object ShitFromSDK {
    fun init(ctx: Context): Boolean {
        //Инициализация
        when (val res = CSPConfig.init(ctx)) {
            0 -> {
            }
            else -> {
                Toast.makeText(ctx, "ERROR: [$res]", Toast.LENGTH_LONG).show()
                Log.e("SdkInit", "Error: $res")
                return false
            }
        }
        //Если класс JCSP не зарегистрирован добавляем
        if (Security.getProvider("JCSP") == null) {
            Security.addProvider(JCSP())
        }
        //Если класс JTLS не зарегистрирован добавляем
        if (Security.getProvider("JTLS") == null) {
            Security.addProvider(ru.CryptoPro.ssl.Provider())
        }
        //Если класс RevCheck не зарегистрирован добавляем
        if (Security.getProvider("RevCheck") == null) {
            Security.addProvider(RevCheck())
        }
        //Провайдер JCSP используется по умолчанию
        AdESConfig.setDefaultProvider("JCSP")
        //Если класс JTLS не зарегистрирован добавляем
        if (Security.getProvider("JTLS") == null) {
            Security.addProvider(ru.CryptoPro.ssl.Provider())
        }
        //Если класс JCP не зарегистрирован добавляем
        if (Security.getProvider("JCP") == null) {
            Security.addProvider(JCP())
        }
        //Указываем использовать JCSP провайдер для https соединений
        cpSSLConfig.setDefaultSSLProvider("JCSP")
        //отключаем проверку штампа времени (TSP) в CAdES
        System.setProperty("ru.CryptoPro.CAdES.validate_tsp", "false")
        //задаём таймаут для загрузки списков отзыва
        System.setProperty("com.sun.security.crl.timeout", "5")
        //задаём таймаут чтения списков отзыва
        System.setProperty("ru.CryptoPro.crl.read_timeout", "5")
        //включаем загрузку списков отзыва по CRLDP для Oracle и IBM реализаций
        System.setProperty("com.sun.security.enableCRLDP", "true")
        System.setProperty("com.ibm.security.enableCRLDP", "true")
        //запрещаем отключение проверки в TLS
        System.setProperty("tls_prohibit_disabled_validation", "true")
        //выбрасывать исключение при невалидной цепочке сертификатов
        System.setProperty("ru.CryptoPro.notThrowIfChainIsInvalid", "false")
        XmlInit.init()
        //Регистрация обработчика, для получения id документа:
        ResourceResolver.registerAtStart("ru.CryptoPro.JCPxml.utility.DocumentIdResolver")
        //Регистрируем провайдер XMLDSigRI
        Security.addProvider(XMLDSigRI())
        //Заменяем дефолтные фабрики (будут использоваться ГОСТ)
        Security.getProvider("XMLDSig")?.let { provider ->
            provider as MutableMap<Any, Any>
            provider["XMLSignatureFactory.DOM"] = "ru.CryptoPro.JCPxml.dsig.internal.dom.DOMXMLSignatureFactory"
            provider["KeyInfoFactory.DOM"] = "ru.CryptoPro.JCPxml.dsig.internal.dom.DOMKeyInfoFactory"
        }
        /**
         * Установка свойства "disable_default_context" в
         * true отключает формирование дефолтного SSLContext.
         */
        System.setProperty("disable_default_context", "true")
        /**
         * При значении свойства "ngate_set_jcsp_if_gost" равным true установка
         * провайдеров key/trust manager в JCSP дополняется их установкой в JTLS.
         */
        System.setProperty("ngate_set_jcsp_if_gost", "true")
        return true
    }

    /**
     * Получение типов хранилищ ключей.
     * return: Возвращает список возможных типов ключевых контейнеров.
     */
    val keyStoreTypeList: List<String>
        get() {
            val list = LinkedList<String>()

            for (p in JCSP().services) {
                if (p.type.equals("KeyStore", ignoreCase = true)) {
                    list.add(p.algorithm)
                }
            }

            list.sortWith { str1, str2 -> str1.compareTo(str2, ignoreCase = true) }
            list.remove("HDIMAGE")
            list.add(0, "HDIMAGE")
            list.remove("CertStore")
            list.remove("PFXSTORE")
            list.remove("MY") //Хранилище сертификатов Windows
            list.remove("ROOT") //Хранилище сертификатов доверенных корневых центров Windows
            list.remove("CA") //Хранилище сертификатов промежуточных центров сертификации Windows
            list.remove("AddressBook") //Хранилище сертификатов других пользователей Windows
            list.remove("FILE")
            list.remove("SST")
            return Collections.unmodifiableList(list)
        }


    @Throws(
        KeyStoreException::class,
        IOException::class,
        NoSuchAlgorithmException::class,
        CertificateException::class
    )
    fun addToTrustStoreIfNeeded(certificate: X509Certificate) {
        val trustPath: String = CSPConfig.getBksTrustStore() + File.separator + "cacerts"
        val trustFile = File(trustPath)
        val userTrust: KeyStore = KeyStore.getInstance("BKS")
        FileInputStream(trustFile).use { userTrust.load(it, BKSTrustStore.STORAGE_PASSWORD) }
        val keyAlias: String = certificate.serialNumber.toString(16)
        if (null == userTrust.getCertificateAlias(certificate)) {
            userTrust.setCertificateEntry(keyAlias, certificate)
            FileOutputStream(trustFile).use { userTrust.store(it, BKSTrustStore.STORAGE_PASSWORD) }
        }
    }

}
