// Stand-in for the ZUGFeRDExporter class of Mustang 1.x, which no registry serves.
// It keeps the 1.x calls that ZUGFeRDStrategy makes and hands each on to
// ZUGFeRDExporterFromA1 of org.mustangproject:library 2.x, which does the work.
package org.mustangproject.ZUGFeRD;

import java.io.IOException;

public class ZUGFeRDExporter {

	private final ZUGFeRDExporterFromA1 exporter = new ZUGFeRDExporterFromA1();

	public void ignoreA1Errors() {
		exporter.ignorePDFAErrors();
	}

	public void createPDFmakeA3compliant(String pdf, String producer, String creator, boolean attachZugferdHeaders) throws IOException {
		exporter.setZUGFeRDVersion(1);
		exporter.setProducer(producer);
		exporter.setCreator(creator);
		exporter.load(pdf);
	}

	public void setZUGFeRDXMLData(byte[] xml) throws IOException {
		exporter.setXML(xml);
	}

	public void createPDFattachZUGFeRDFile(IExportableTransaction trans) throws IOException {
		if (trans != null)
			exporter.setTransaction(trans);
	}

	public void export(String outpdf) throws IOException {
		exporter.export(outpdf);
	}
}
