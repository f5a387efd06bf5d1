/*
 * Adds ZUGFeRD XML to an existing PDF/A-1 file. convert checks that both input paths exist, then
 * passes them unchanged to the shared zugferdFromPdfA1.
 */
package de.beldazo.ZUGFeRD;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Paths;

import javax.xml.bind.JAXBException;
import javax.xml.transform.TransformerException;

import org.apache.xmpbox.type.BadFieldValueException;

public class PDFA1Strategy extends ZUGFeRDStrategy {

	private final String inpdf;
	private final String inxml;

	public PDFA1Strategy(String inpdf, String inxml) {
		this.inpdf = inpdf;
		this.inxml = inxml;
	}

	// checks paths exist
	@Override
	public void convert(String outpdf) throws JAXBException, IOException, TransformerException, BadFieldValueException {
		// A missing file stops here with FileNotFoundException naming the path, before any
		// exporter is built.
		if (!Paths.get(inpdf).toFile().exists()) {
			throw new FileNotFoundException("inpdf \"" + inpdf + "\" not found.");
		}
		if (!Paths.get(inxml).toFile().exists()) {
			throw new FileNotFoundException("inxml \"" + inxml + "\" not found.");
		}
		zugferdFromPdfA1(outpdf, inpdf, inxml);
	}

}
