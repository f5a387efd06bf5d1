/*
 * Base class for the input strategies. Each subclass implements convert to end up with a PDF/A-1
 * file, then calls zugferdFromPdfA1. That method uses the Mustang ZUGFeRDExporter to load the PDF
 * as A-3, set and attach the XML read from inxml, and write outpdf.
 */
package de.beldazo.ZUGFeRD;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.xml.bind.JAXBException;
import javax.xml.transform.TransformerException;

import org.apache.xmpbox.type.BadFieldValueException;
import org.mustangproject.ZUGFeRD.ZUGFeRDExporter;

public abstract class ZUGFeRDStrategy {
	protected void zugferdFromPdfA1(String outpdf, String inpdf, String inxml) throws JAXBException, IOException, TransformerException, BadFieldValueException {
		ZUGFeRDExporter ze = new ZUGFeRDExporter();
		ze.ignoreA1Errors();
		ze.createPDFmakeA3compliant(inpdf, "beldazo", "", true);
		ze.setZUGFeRDXMLData(Files.readAllBytes(Paths.get(inxml)));
		ze.createPDFattachZUGFeRDFile(null);
		ze.export(outpdf);
	}

	public abstract void convert(String outpdf) throws JAXBException, IOException, TransformerException, BadFieldValueException;
}
