package xos;

import static org.junit.Assert.*;

import org.dom4j.DocumentHelper;
import org.junit.Test;

public class LicenseServiceTest {
	@Test
	public void refusesWithoutLicence() {
		assertFalse(LicenseService.check().isSuccess());
		assertFalse(LicenseService.activate(DocumentHelper.createDocument(DocumentHelper.createElement("licence"))).isSuccess());
	}
}
