/*
 * Turns a failed HTTP response into a SolnoNiaException, reading its body as JSON when the media
 * subtype is json and as XML otherwise. Both routes pull out an error code, a message and an
 * optional Details XML element. They wrap an UnknownServerError inside a
 * VtRequestExecutionException as the cause and pass all four to SolnoNiaException.create. A body
 * or details fragment that fails to parse is thrown as VtRequestExecutionException. A missing body
 * or content type is thrown as IOException.
 */
package com.solnonia.vtlib.adapters

import android.text.TextUtils
import android.util.Log
import com.solnonia.vtlib.exceptions.ErrorCode
import com.solnonia.vtlib.exceptions.UnknownServerError
import com.solnonia.vtlib.exceptions.SolnoNiaException
import com.solnonia.vtlib.exceptions.VtRequestExecutionException
import com.solnonia.vtlib.util.FileStorageUtils
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.xml.sax.SAXException

/**
 * ErrorResponseParser is used to handle error responses from remote endpoints; the bodies of these responses are
 * parsed and converted to a useful exception type. This class handles XML and JSON parsing.
 */

class ErrorResponseParser {

    private val tag = ErrorResponseParser::class.java.simpleName

    /**
     * With peekBody true the body is copied without consuming the response, so callers can still
     * read it afterwards. With false the real body is read and, on the XML route, closed here.
     */
    @Throws(IOException::class) fun parseResponseException(response: Response, peekBody: Boolean): SolnoNiaException {
        var body: ResponseBody? = if (peekBody) response.peekBody(java.lang.Long.MAX_VALUE) else response.body()

        if (body == null) throw IOException("$tag parseException")

        // Without a content type there is no way to choose a format, so the call fails instead of
        // guessing.
        val mediaType = body.contentType() ?: throw IOException("$tag parseException")

        // Only the subtype is checked, so application/json and text/json both take the JSON route;
        // anything else, plain text included, goes to the XML parser.
        return if (("json" == mediaType.subtype())) parseJsonException(
            body.string(), response
        ) else parseXmlStream(body.byteStream(), response)
    }

    @Throws(IOException::class) private fun parseJsonException(
        errorMessage: String, response: Response
    ): SolnoNiaException {
        var errorJson: JSONObject
        try {
            errorJson = JSONObject(errorMessage)
        } catch (ex: JSONException) {
            throw VtRequestExecutionException(response, "Error creating JSONObject from errorMessage", ex)
        }

        // Missing fields do not fail here: optInt gives 0 and optString gives an empty string. For
        // example, {"message":"x"} yields code 0 passed through ErrorCode.fromValue, message "x"
        // and no details.
        val errorCode: ErrorCode = ErrorCode.fromValue(errorJson.optInt("code"))
        val message = errorJson.optString("message")
        val description = errorJson.optString("description")
        // The JSON description field may itself hold an XML fragment, and its Details element is
        // pulled out as the details.
        val details = parseDetailsElement(description, response)

        val serverError = UnknownServerError(errorCode, message)
        val cause = VtRequestExecutionException(response, "Unknown error completing request.", serverError)
        return SolnoNiaException.create(errorCode, message, details, cause)
    }

    @Throws(IOException::class) private fun parseDetailsElement(description: String, response: Response): Element? {
        // An absent or empty description means no details, so null is returned without parsing.
        if (TextUtils.isEmpty(description)) return null

        val descStream = ByteArrayInputStream(description.toByteArray(Charsets.UTF_8))

        try {
            val builder = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            val doc = builder.parse(descStream)
            // Returns the first Details element anywhere in the fragment, or null when there is
            // none.
            return doc.getElementsByTagName("Details").item(0) as Element?
        } catch (e: ParserConfigurationException) {
            Log.e(tag, "Error parsing exception details: ", e)
            throw VtRequestExecutionException(response, "Error parsing exception details", e)
        } catch (e: IOException) {
            Log.e(tag, "Error parsing exception details: ", e)
            throw VtRequestExecutionException(response, "Error parsing exception details", e)
        } catch (e: SAXException) {
            Log.e(tag, "Error parsing exception details: ", e)
            throw VtRequestExecutionException(response, "Error parsing exception details", e)
        } finally {
            // Runs on success and on every failure path.
            FileStorageUtils.closeQuietly(descStream)
        }
    }

    @Throws(IOException::class) private fun parseXmlStream(
        stream: InputStream, response: Response
    ): SolnoNiaException {
        try {
            val builder = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            val doc = builder.parse(stream)
            return parseXmlDocument(doc, response)
        } catch (e: ParserConfigurationException) {
            Log.e(tag, "Error parsing exception details: ", e)
            throw VtRequestExecutionException(response, "Error parsing exception details", e)
        } catch (e: IOException) {
            Log.e(tag, "Error parsing exception details: ", e)
            throw VtRequestExecutionException(response, "Error parsing exception details", e)
        } catch (e: SAXException) {
            Log.e(tag, "Error parsing exception details: ", e)
            throw VtRequestExecutionException(response, "Error parsing exception details", e)
        } finally {
            // The body stream is closed whatever the outcome, so the response body cannot be read
            // again after this.
            FileStorageUtils.closeQuietly(stream)
        }
    }

    private fun parseXmlDocument(document: Document, response: Response): SolnoNiaException {
        // Only the first Error element is used. Its ErrorCode text must parse as an integer, and a
        // Message element is expected under it; Details is optional and becomes null when absent.
        val errors = document.getElementsByTagName("Error")
        if (errors.length > 0) {
            val errorElement = errors.item(0) as Element

            val errorCode = ErrorCode.fromValue(
                Integer.parseInt(errorElement.getElementsByTagName("ErrorCode").item(0).getTextContent())
            )

            val message = errorElement.getElementsByTagName("Message").item(0).getTextContent()
            val details = errorElement.getElementsByTagName("Details").item(0) as Element?

            val serverError = UnknownServerError(errorCode, message)
            val cause = VtRequestExecutionException(response, "Unknown error completing request.", serverError)
            return SolnoNiaException.create(errorCode, message, details, cause)
        }

        // A document with no Error element is reported as an internal error. It is returned
        // directly as the request exception, without going through SolnoNiaException.create.
        val errorCode = ErrorCode.InternalError
        val serverError = UnknownServerError(errorCode, "Internal Error from Server")
        return VtRequestExecutionException(response, "Unknown error completing request.", serverError)
    }
}
