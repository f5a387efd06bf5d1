/*
 * Turns a PCL print file into a ZUGFeRD PDF in two steps. First an external converter (GhostPCL or
 * LincPDF command line) writes a PDF/A-1 temp file. Then the inherited zugferdFromPdfA1 embeds the
 * XML invoice into that file. convert runs pcl2pdfa first because the temp file path is only
 * assigned there.
 */
package de.beldazo.ZUGFeRD;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Paths;

import javax.xml.bind.JAXBException;
import javax.xml.transform.TransformerException;

import org.apache.xmpbox.type.BadFieldValueException;

public  class PCLStrategy extends ZUGFeRDStrategy {
	private final String converterPath;
	private final String inpcl;
	private final String inxml;

	public enum Converter {
		GHOST_PCL,
		LINC_PDF
	}

	/**
	 * Set again by every pcl2pdfa call; being static, one value is shared by all instances.
	 */
	private static File inpdf = null;
	/**
	 * GhostPCL is used unless setConverter is called before convert.
	 */
	private Converter converter = Converter.GHOST_PCL;

	public PCLStrategy(String converterPath, String inpcl, String inxml) {
		this.converterPath = converterPath;
		this.inpcl = inpcl;
		this.inxml = inxml;
	}

	protected void pcl2pdfa() throws FileNotFoundException {
		// Both inputs are checked first, so a missing file fails with FileNotFoundException before
		// any temp file or process is created.
		if (!Paths.get(inpcl).toFile().exists()) {
			throw new FileNotFoundException("inpcl \"" + inpcl + "\" not found.");
		}
		if (!Paths.get(inxml).toFile().exists()) {
			throw new FileNotFoundException("inxml \"" + inxml + "\" not found.");
		}
		try {
			inpdf = File.createTempFile("invoice", ".pdf");
		} catch (IOException e1) {
			throw new RuntimeException("Could not create temp file.");
		}
		ProcessBuilder pb;

		switch (converter) {
			case LINC_PDF:
				// LincPDF takes input and output paths glued directly to their flags.
				pb = new ProcessBuilder(converterPath, "-i" + inpcl, "-o" + inpdf.getAbsolutePath(),"-k:5","-r:2","-n:1.0","-q1","-pType:1","-dAuthor:beldazo");
				break;
			// This branch also serves as the default, with the input PCL passed last.
			case GHOST_PCL:
			default:
				pb = new ProcessBuilder(converterPath, "-o", inpdf.getAbsolutePath(), "-sPDFCompatibillityPolicy=2", "-sDEVICE=pdfwrite", "-dPDFA=1", "-dCompressPages=false", "-dCompressFonts=false", inpcl);
		}

		// Converter output and error text are thrown away, so no messages from it are visible.
		pb.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD);
		Process p;
		try {
			p = pb.start();
		} catch (IOException ex) {
			throw new RuntimeException("Could not start converter \"" + converterPath + "\".", ex);
		}

		// Blocks until the converter process ends, so the temp PDF is written before convert reads
		// it.
		waitWhileAlive(p);
	}

	/**
	 * Loops until exitValue stops throwing; an InterruptedException just leads to another waitFor.
	 */
	private void waitWhileAlive(Process p) {
		if (p != null) {
			while (isAlive(p)) {
				try {
					p.waitFor();
				} catch (InterruptedException e) {
					// ignore
				}
			}
		}
	}

	private boolean isAlive(Process process) {
		try {
			// exitValue throws while the process is still running, which is read here as alive.
			process.exitValue();
			return false;
		} catch (Exception e) {
			return true;
		}
	}

	public void setConverter(Converter converter) {
		this.converter = converter;
	}

	@Override
	public void convert(String outpdf) throws JAXBException, IOException, TransformerException, BadFieldValueException {
		pcl2pdfa();
		zugferdFromPdfA1(outpdf, inpdf.getAbsolutePath(), inxml);
	}
}
