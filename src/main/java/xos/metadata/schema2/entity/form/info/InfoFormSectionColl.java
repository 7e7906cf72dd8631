/*
 * Keeps an ordered list of InfoFormSection objects in a Vector and lets callers find sections by
 * position or by sectionId. A lazily built hash maps each sectionId to its index. The
 * Collection-style mutators clear that index and refresh the owning schema's cache when they
 * change the contents. The JSON and XML readers build each section with this collection as its
 * parent and append it directly to the Vector. The owning entity comes from the parent, which must
 * be an InfoForm or an InfoFormPage.
 */
package xos.metadata.schema2.entity.form.info;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.dom4j.Element;

import xos.ArithUtil;
import xos.ConvertUtil;
import xos.JsonUtil;
import xos.XmlUtil;
import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonArray;
import xos.json.JsonArray;
import xos.json.JsonValue;
import xos.lang.XHashBase;
import xos.lang.XHashtable;
import xos.metadata.schema2.EntInfo;
import xos.metadata.schema2.MetadataSchema;

public class InfoFormSectionColl extends JsonSerializableBase implements Collection<InfoFormSection>, IConvertJsonArray
{
	private static final long serialVersion = 8541999403781263890L;
	/**
	 * Backing store; the order here is the section order used for indexing, serialisation and
	 * clone.
	 */
	private Vector<InfoFormSection> sections = new Vector<InfoFormSection>();
	/**
	 * Maps sectionId to position; null means it must be rebuilt. It is built by indexOfKey and
	 * discarded by refreshCache and refreshSchema.
	 */
	private XHashBase sectionIndexCache = null;
	private Object parent = null;
	private EntInfo entity = null;

	public InfoFormSectionColl()
	{
	}

	public InfoFormSectionColl(Object parent)
	{
		// The list is still empty at this point, so clear does not refresh anything; the parent is
		// then recorded for entity lookup.
		this.clear();
		this.setParentForLoad(parent);
	}

	public boolean valid(StringBuilder strErrorBuild)
	{
		return true;
	}

	@Override
	public Object[] toArray()
	{

		return sections.toArray();
	}

	@Override
	@SuppressWarnings("hiding")
	public <T> T[] toArray(T[] a)
	{

		return sections.toArray(a);
	}

	@Override
	public boolean containsAll(Collection<?> c)
	{

		return sections.containsAll(c);
	}

	public int lastIndexOf(InfoFormSection o)
	{

		return sections.lastIndexOf(o);
	}

	@Override
	public boolean retainAll(Collection<?> c)
	{
		boolean changed = sections.retainAll(c);
		if (changed)
		{
			this.refreshSchema();
		}
		return changed;
	}

	public InfoFormSection set(int index, InfoFormSection o)
	{

		InfoFormSection o2 = null;
		if ((o != null) && (index >= 0) && (index < sections.size()))
		{
			o2 = sections.set(index, o);

		}
		if (o2 != null)
		{
			this.refreshSchema();
		}
		return o2;
	}

	@Override
	public boolean addAll(Collection<? extends InfoFormSection> c)
	{

		boolean changed = false;
		if (c != null)
		{
			Iterator<? extends InfoFormSection> it = c.iterator();
			while (it.hasNext())
			{
				InfoFormSection o = it.next();
				// Each add call already refreshes the schema when it succeeds; null elements are
				// skipped and do not set changed.
				changed = ((add(o)) || (changed));
			}
			if (changed)
			{
				// A final refresh after the loop, so the schema is refreshed at least once when
				// any element was added.
				this.refreshSchema();
			}
		}
		return changed;
	}

	@Override
	public void clear()
	{
		if (sections.size() > 0)
		{
			sections.clear();
			this.refreshSchema();
		}
	}

	@Override
	public boolean add(InfoFormSection o)
	{

		boolean changed = false;
		if (o != null)
		{
			changed = sections.add(o);

		}
		if (changed)
		{
			this.refreshSchema();
		}
		return changed;
	}

	public boolean add(int index, InfoFormSection o)
	{
		boolean changed = false;
		if (o != null)
		{
			int i;
			// Out-of-range positions append: with 3 sections, index 7 or -1 gives i = 3, and index
			// 3 also appends.
			if ((index < 0) || (index >= sections.size()))
			{
				i = sections.size();
			}
			else
			{
				i = index;
			}
			sections.add(i, o);
			changed = true;
		}
		if (changed)
		{
			this.refreshSchema();
		}
		return changed;
	}

	public InfoFormSection remove(int index)
	{

		InfoFormSection o = null;

		// An invalid index returns null without touching the list or the caches.
		if ((index >= 0) && (index < sections.size()))
		{
			o = sections.remove(index);
		}
		if (o != null)
		{
			this.refreshSchema();
		}
		return o;
	}

	public InfoFormSection removeByKey(String strKey)
	{
		// An unknown id gives -1, so remove returns null and changes nothing.
		int index = this.indexOfKey(strKey);
		return this.remove(index);
	}

	@Override
	public boolean remove(Object o)
	{

		boolean changed = sections.remove(o);

		if (changed)
		{
			this.refreshSchema();
		}
		return changed;
	}

	@Override
	public boolean removeAll(Collection<?> c)
	{

		boolean changed = sections.removeAll(c);
		if (changed)
		{
			this.refreshSchema();
		}
		return changed;
	}

	@Override
	public InfoFormSectionColl clone()
	{
		// The copy shares the parent and holds cloned sections. Each clone keeps the original
		// parent, because add does not re-parent it.
		InfoFormSectionColl p = new InfoFormSectionColl(this.parent);
		Iterator<InfoFormSection> it = this.iterator();
		while (it.hasNext())
		{
			p.add(it.next().clone());
		}
		return p;
	}

	public int indexOf(InfoFormSection o)
	{

		return sections.indexOf(o);
	}

	public InfoFormSection get(int index)
	{

		return ((index >= 0) && (index < sections.size())) ? sections.get(index) : null;
	}

	@Override
	public int size()
	{

		return sections.size();
	}

	@Override
	public boolean contains(Object o)
	{

		return sections.contains(o);
	}

	@Override
	public boolean isEmpty()
	{

		return sections.isEmpty();
	}

	@Override
	public Iterator<InfoFormSection> iterator()
	{

		return sections.iterator();
	}

	@Override
	public void onReadJsonValue(JsonValue jVal)
	{
		if (jVal.isArray())
		{
			JsonArray arr = jVal.getValToArray();
			for (Integer i = 0, len = arr.size(); i < len; i++)
			{
				JsonValue val = arr.get(i);
				// Each element gets this collection as its parent so its getEntity can resolve
				// through here. Adding straight to the Vector skips the per-element schema refresh
				// that add would run.
				InfoFormSection ele = new InfoFormSection(this);
				ele.onReadJsonValue(val);
				this.sections.add(ele);
			}
		}
	}

	@Override
	public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr)
	{
		// A null value is turned into an empty array first, so an empty collection still saves as
		// an empty array rather than null.
		if (jVal.isNull())
		{
			jVal.setValue(new JsonArray());
		}
		Iterator<InfoFormSection> it = this.iterator();
		while (it.hasNext())
		{
			jVal.appendArrItemByRef(it.next().toJsonValue(bExportSpaceAttr));
		}
	}

	@Override
	public void onReadXmlNode(Element node)
	{
		@SuppressWarnings("unchecked")
		List<Element> list = node.elements();
		// Every child element of the node is read as a section, whatever its tag name.
		for (Integer i = 0, len = list.size(); i < len; i++)
		{
			Element cNode = list.get(i);
			InfoFormSection ele = new InfoFormSection(this);
			ele.onReadXmlNode(cNode);
			this.sections.add(ele);
		}
	}

	@Override
	public void onSaveXmlNode(Element node, boolean bExportSpaceAttr)
	{
		Element cNode = null;
		Iterator<InfoFormSection> it = this.iterator();
		while (it.hasNext())
		{
			InfoFormSection ele = it.next();
			// Each section gets its own child node, appended in list order.
			cNode = XmlUtil.appendNode(node, ArithUtil.ALLATORIxDEMO(""));
			ele.onSaveXmlNode(cNode, bExportSpaceAttr);
		}
	}

	@Override
	public String getXMLTag()
	{
		return JsonUtil.ALLATORIxDEMO("");
	}

	@Override
	public Class<?> getElementClassType()
	{
		return InfoFormSection.class;
	}

	public MetadataSchema getSchema()
	{
		EntInfo p = getEntity();
		return ((p != null) ? p.getSchema() : null);
	}

	@Override
	public void setParentForLoad(Object parent)
	{
		this.parent = parent;
		this.entity = null;
	}

	private int indexOfKey(String strId)
	{
		int index = -1;
		// Builds the id-to-position map from the current list on first use after an invalidation.
		if (sectionIndexCache == null)
		{
			sectionIndexCache = new XHashtable();
			Integer index1 = 0, len1 = sections.size();
			for (; index1 < len1; index1++)
			{
				InfoFormSection sector = sections.get(index1);
				sectionIndexCache.put(sector.getSectionId(), index1);
			}
		}
		Object val = sectionIndexCache.get(strId);
		// A missing id leaves index at -1, which get and remove both treat as out of range and
		// answer with null.
		index = (val != null) ? ConvertUtil.toInt(val) : index;
		return index;
	}

	public void refreshCache()
	{
		// Drops the id index and asks each section to refresh its cells, so the next lookup by id
		// rebuilds from current data.
		sectionIndexCache = null;

		Integer index = 0, len = this.sections.size();
		for (; index < len; index++)
		{
			InfoFormSection section = this.sections.get(index);
			section.refreshCache();
		}
	}

	private void refreshSchema()
	{
		// Every content change comes through here, so the id index never outlives a reorder,
		// insert or removal made through these methods.
		sectionIndexCache = null;
		MetadataSchema s = this.getSchema();
		if (s != null)
		{
			s.refreshCache();
		}
	}

	public InfoFormSection get(String strId)
	{
		int index = this.indexOfKey(strId);
		return this.get(index);
	}

	public EntInfo getEntity()
	{

		if (this.entity == null && this.parent != null)
		{
			// Exact class checks: a parent of any other type, or a subclass, leaves entity null,
			// and it is checked again on the next call.
			if ((this.parent.getClass() == InfoForm.class))
			{

				InfoForm p = (InfoForm) this.parent;
				if (p != null)
				{
					this.entity = p.getEntity();
				}
			}
			else if ((this.parent.getClass() == InfoFormPage.class))
			{

				InfoFormPage p = (InfoFormPage) this.parent;
				if (p != null)
				{
					this.entity = p.getEntity();
				}
			}

		}
		return this.entity;
	}
}
