/*
 * Writes inputs into a temporary folder and runs PDFA1Strategy or PCLStrategy convert into
 * out.pdf. readZUGFeRD then reads the result back with the Mustang importer and PDFBox. It checks
 * that the embedded XML equals XML byte for byte, that the XMP metadata declares PDF/A part 3, and
 * that the page text survives. xml() writes invoice.xml, so it must run before a strategy reads
 * that path.
 */
package de.beldazo.ZUGFeRD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.xmpbox.XMPMetadata;
import org.apache.xmpbox.xml.DomXmpParser;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mustangproject.ZUGFeRD.ZUGFeRDImporter;

public class StrategyTest {

	/**
	 * Written as invoice.xml and later compared to the extracted attachment as an exact string,
	 * trailing newline included, so any edit here changes both sides.
	 */
	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<rsm:CrossIndustryDocument xmlns:rsm=\"urn:ferd:CrossIndustryDocument:invoice:1p0\""
			+ " xmlns:ram=\"urn:un:unece:uncefact:data:standard:ReusableAggregateBusinessInformationEntity:12\">"
			+ "<rsm:SpecifiedExchangedDocumentContext><ram:GuidelineSpecifiedDocumentContextParameter>"
			+ "<ram:ID>urn:ferd:CrossIndustryDocument:invoice:1p0:basic</ram:ID>"
			+ "</ram:GuidelineSpecifiedDocumentContextParameter></rsm:SpecifiedExchangedDocumentContext>"
			+ "<rsm:HeaderExchangedDocument><ram:ID>RE-4711</ram:ID></rsm:HeaderExchangedDocument>"
			+ "</rsm:CrossIndustryDocument>\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String path(String name) {
		return new File(tmp.getRoot(), name).getPath();
	}

	private String xml() throws Exception {
		Files.write(new File(path("invoice.xml")).toPath(), XML.getBytes(StandardCharsets.UTF_8));
		return path("invoice.xml");
	}

	// checks that the PDF carries XML as its invoice and declares PDF/A-3; returns its page text
	private String readZUGFeRD(String pdf) throws Exception {
		// The raw attachment bytes are decoded as UTF-8, the same charset xml() used to write
		// them, so a byte-exact round trip yields an equal string.
		assertEquals(XML, new String(new ZUGFeRDImporter(pdf).getRawXML(), StandardCharsets.UTF_8));
		try (PDDocument doc = Loader.loadPDF(new File(pdf))) {
			// Parses the XMP packet from the catalog's metadata stream; getPart must be 3, so a
			// result that only declares PDF/A-1 fails here.
			XMPMetadata xmp = new DomXmpParser().parse(doc.getDocumentCatalog().getMetadata().exportXMPMetadata());
			assertEquals(Integer.valueOf(3), xmp.getPDFAIdentificationSchema().getPart());
			return new PDFTextStripper().getText(doc);
		}
	}

	@Test
	public void pdfA1GetsTheInvoiceAttached() throws Exception {
		try (PDDocument doc = new PDDocument()) {
			PDPage page = new PDPage();
			doc.addPage(page);
			try (PDPageContentStream text = new PDPageContentStream(doc, page)) {
				text.beginText();
				text.setFont(new PDType1Font(Standard14Fonts.FontName.COURIER), 12);
				text.newLineAtOffset(50, 700);
				text.showText("Invoice RE-4711");
				text.endText();
			}
			doc.save(path("invoice.pdf"));
		}
		new PDFA1Strategy(path("invoice.pdf"), xml()).convert(path("out.pdf"));
		assertTrue(readZUGFeRD(path("out.pdf")).contains("Invoice RE-4711"));
	}

	@Test
	public void missingInputIsNamed() throws Exception {
		String xml = xml();
		// xml is copied into a local first because the lambda needs an effectively final value.
		// Each thrown message must name the missing path.
		FileNotFoundException e = assertThrows(FileNotFoundException.class,
				() -> new PDFA1Strategy(path("nosuch.pdf"), xml).convert(path("out.pdf")));
		assertTrue(e.getMessage().contains(path("nosuch.pdf")));
		e = assertThrows(FileNotFoundException.class,
				() -> new PCLStrategy("stubs/gpcl6", path("nosuch.pcl"), xml).convert(path("out.pdf")));
		assertTrue(e.getMessage().contains(path("nosuch.pcl")));
	}

	private PCLStrategy pclStrategy(String converter) throws Exception {
		// Written as US-ASCII; after conversion only the two visible text lines are expected, with
		// none of the escape sequences left in the extracted text.
		String pcl = "\u001bE\u001b(s0p12h10v0s0b3TInvoice RE-4711\r\nTotal 119.00 EUR\r\n";
		Files.write(new File(path("invoice.pcl")).toPath(), pcl.getBytes(StandardCharsets.US_ASCII));
		return new PCLStrategy(converter, path("invoice.pcl"), xml());
	}

	private void assertPclConverted(PCLStrategy strategy) throws Exception {
		strategy.convert(path("out.pdf"));
		// both lines, with no escape sequence left
		assertEquals("Invoice RE-4711\nTotal 119.00 EUR\n", readZUGFeRD(path("out.pdf")));
	}

	@Test
	public void pclThroughGhostPCL() throws Exception {
		assertPclConverted(pclStrategy("stubs/gpcl6"));
	}

	@Test
	public void pclThroughLincPDF() throws Exception {
		PCLStrategy strategy = pclStrategy("stubs/lincpdf");
		// Only this call selects the LINC_PDF converter type; pclThroughGhostPCL keeps whatever
		// setting the constructor gives.
		strategy.setConverter(PCLStrategy.Converter.LINC_PDF);
		assertPclConverted(strategy);
	}
}
