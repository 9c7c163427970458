/*
 * Checks ObjectFactory in three ways. Reflection checks its no-argument create methods. Direct
 * calls check its element wrappers. JAXB contexts built from the factory class and from the
 * package name write and read those elements, each context checked in the same way.
 */
package org.solvarix.pmml.pmml_4_1.descr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.UnmarshalException;
import javax.xml.namespace.QName;

import org.junit.Test;

public class ObjectFactoryTest {

	/**
	 * Each element QName is compared against this namespace, so a factory that uses any other
	 * namespace fails every name check.
	 */
	private static final String NS = "http://www.solvarix.org/PMML-4_1";

	private final ObjectFactory factory = new ObjectFactory();

	@Test
	public void createMethodsReturnFreshInstancesOfTheirType() throws Exception {
		int count = 0;
		for (Method method : ObjectFactory.class.getDeclaredMethods()) {
			// Element factories take a value argument, so this skips them and counts only
			// no-argument constructors of bound types.
			if (!method.getName().startsWith("create") || method.getParameterCount() != 0) {
				continue;
			}
			Object first = method.invoke(factory);
			// assertSame on the classes demands the exact declared return type, not a subclass;
			// the method name is the failure message.
			assertSame(method.getName(), method.getReturnType(), first.getClass());
			// A second call must give a distinct object, so a factory may not cache or share
			// instances.
			assertNotSame(method.getName(), first, method.invoke(factory));
			count++;
		}
		// This pins how many no-argument create methods exist; adding or removing one means
		// changing this number.
		assertEquals(223, count);
	}

	@Test
	public void elementFactoriesWrapValuesAsGlobalElements() {
		List<Integer> ints = Arrays.asList(1, 2);
		List<Double> reals = Arrays.asList(0.5);
		COUNTTABLETYPE table = factory.createCOUNTTABLETYPE();
		Object any = new Object();
		assertElement(factory.createINTEntries(ints), "INT-Entries", List.class, ints);
		assertElement(factory.createREALEntries(reals), "REAL-Entries", List.class, reals);
		assertElement(factory.createIndices(ints), "Indices", List.class, ints);
		assertElement(factory.createCountTable(table), "CountTable", COUNTTABLETYPE.class, table);
		assertElement(factory.createNormalizedCountTable(table), "NormalizedCountTable",
				COUNTTABLETYPE.class, table);
		assertElement(factory.createARIMA(any), "ARIMA", Object.class, any);
		assertElement(factory.createSpectralAnalysis(any), "SpectralAnalysis", Object.class, any);
		assertElement(factory.createSeasonalTrendDecomposition(any), "SeasonalTrendDecomposition",
				Object.class, any);
	}

	/**
	 * assertSame on the value means the element must hold the very object passed in, not a copy.
	 */
	private static void assertElement(JAXBElement<?> element, String name, Class<?> type,
			Object value) {
		assertEquals(new QName(NS, name), element.getName());
		assertSame(name, type, element.getDeclaredType());
		assertTrue(name, element.isGlobalScope());
		assertSame(name, value, element.getValue());
	}

	@Test
	public void contextFromTheRegistryBindsTheElements() throws Exception {
		// Both ways of building the context must bind the same elements, so every round trip below
		// runs once for each.
		for (JAXBContext context : Arrays.asList(JAXBContext.newInstance(ObjectFactory.class),
				JAXBContext.newInstance(ObjectFactory.class.getPackage().getName()))) {
			String ints = marshal(context, factory.createINTEntries(Arrays.asList(3, -1, 7)));
			// A list element is written as space-separated text, for example 3, -1, 7 becomes "3
			// -1 7", and reads back as an equal list.
			assertTrue(ints, ints.contains(">3 -1 7</INT-Entries>"));
			assertEquals(Arrays.asList(3, -1, 7), unmarshal(context, ints).getValue());
			String reals = marshal(context, factory.createREALEntries(Arrays.asList(0.5, 2.0)));
			assertTrue(reals, reals.contains(">0.5 2.0</REAL-Entries>"));
			assertEquals(Arrays.asList(0.5, 2.0), unmarshal(context, reals).getValue());

			COUNTTABLETYPE table = factory.createCOUNTTABLETYPE();
			JAXBElement<?> count = unmarshal(context,
					marshal(context, factory.createCountTable(table)));
			assertEquals(new QName(NS, "CountTable"), count.getName());
			assertSame(COUNTTABLETYPE.class, count.getValue().getClass());
			JAXBElement<?> normalized = unmarshal(context,
					marshal(context, factory.createNormalizedCountTable(table)));
			assertEquals(new QName(NS, "NormalizedCountTable"), normalized.getName());
			assertSame(COUNTTABLETYPE.class, normalized.getValue().getClass());

			JAXBElement<?> arima = unmarshal(context,
					marshal(context, factory.createARIMA(factory.createTanimoto())));
			assertEquals(new QName(NS, "ARIMA"), arima.getName());
			assertSame(Tanimoto.class, arima.getValue().getClass());

			try {
				// The local name matches, but the namespace differs, so reading must end in
				// UnmarshalException; fail runs only if nothing is thrown.
				unmarshal(context, "<CountTable xmlns=\"urn:other\"/>");
				fail("an element of another namespace was read");
			} catch (UnmarshalException expected) {
			}
		}
	}

	private static String marshal(JAXBContext context, JAXBElement<?> element) throws Exception {
		StringWriter xml = new StringWriter();
		context.createMarshaller().marshal(element, xml);
		return xml.toString();
	}

	private static JAXBElement<?> unmarshal(JAXBContext context, String xml) throws Exception {
		// The cast holds only while the context returns a root element as a JAXBElement; otherwise
		// it throws ClassCastException.
		return (JAXBElement<?>) context.createUnmarshaller().unmarshal(new StringReader(xml));
	}

}
