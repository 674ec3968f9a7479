/*
 * Holds custom system-information categories, each with named subcategories whose data is either a
 * key-value map (LIST layout) or a Table of columns, and encodes one subcategory as a serialized
 * string map. Callers build Subcategory objects through the static factories, add them to Category
 * objects and add those to the container. getData then resolves a "Category.Subcategory" listing
 * and encodes it, while replace merges new content into an existing subcategory in place.
 * getCategories and getSubcategories return copies of their lists, but the Subcategory objects
 * inside are shared, which is how replace can change them through those copies.
 */
package com.lantarex.android.scccommon.sysinfo;

import com.lantarex.android.util.Preconditions;
import com.lantarex.android.util.StringMapCodec;
import com.lantarex.android.util.SortedStringMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysInfoCategories {

	/**
	 * Insertion order is kept and every lookup scans front to back, so the first Category with a
	 * given name is the one getData reads.
	 */
	private List<Category> categories = new ArrayList<Category>();

	public void addCategory(Category... categories) {
		this.categories.addAll(Arrays.asList(categories));
    }


	public List<Category> getCategories() {
		return new ArrayList<Category>(categories);
	}


	/**
	 * Returns the encoded map for one subcategory, or an empty string when the category or
	 * subcategory name is not found.
	 */
	public String getData(String listing) {
		// Listing format is "Category.Subcategory".  This assumes that there will only ever be one
		// Category with the same name, as well as one Subcategory nested within that Category with
		// the same name.
		String [] classes = listing.split("\\.");
		// Exactly one dot is required: "Apps" or "A.B.C" throws, so a name containing a dot can
		// never be looked up.
		if (classes.length != 2)
			throw new IllegalArgumentException("Listing sent to getData is malformed.");
		String categoryName = classes[0];
		String subcategoryName = classes[1];

		for (Category category : getCategories()) {
			if (category.name.equals(categoryName)) {
				for (Subcategory subcategory : category.getSubcategories()) {
					if (subcategory.getName().equals(subcategoryName)) {
						SortedStringMap sub = new SortedStringMap();
						// LIST keys are "order;key;" with order counting from 1 in the map's
						// iteration order, e.g. {cpu=42, ram=null} can give "1;cpu;" mapped to
						// "42" and "2;ram;" mapped to "".
						int subOrd = 1;
						switch (subcategory.layout) {
						case LIST:
							Map<String, Object> subData = (Map<String, Object>)subcategory.data;
							for (String key : subData.keySet()) {
								Object value = subData.get(key);
								String secondaryOrd = new String(subOrd + ";" + key + ";");
								String toput = value == null ? "" : value.toString();
								sub.put(secondaryOrd, toput);
								subOrd += 1;
							}
							break;
						case TABLE:
							Table subTablified = (Table)subcategory.data;
							// Rows are transposed into one list per column so that each column is
							// encoded as a single serialized list value.
							List<List<String>> columns = new ArrayList<List<String>>();
							int subColumnCount = subTablified.columnNames.size();
							for (int i = 0; i < subColumnCount; i++)
								columns.add(new ArrayList<String>());
							for (List<Object> row : subTablified.rows) {
								for (int i = 0; i < subColumnCount; i++) {
									Object value = null;
									// A row shorter than the column count yields empty strings for
									// the missing cells instead of failing, e.g. a one-cell row in
									// a three-column table fills columns 2 and 3 with "".
									try {
										value = row.get(i);
									} catch (IndexOutOfBoundsException e) {
									}
									columns.get(i).add(value == null ? "" : value.toString());
								}
							}
							for (int i = 0; i < columns.size(); i++) {
								String columnName = "";
								if (subTablified.columnNames.size() > i)
									columnName = subTablified.columnNames.get(i);
								// Column ids are "index;name;" with index from 1, plus the format
								// code and ";" for non-default types, e.g. a BYTES column named
								// Size in first position gives "1;Size;b;".
								String id = new String((i + 1) + ";" + columnName + ";");
								if (subTablified.columnTypes.get(i) != DataFormat.DEFAULT)
									id += subTablified.columnTypes.get(i).getWireFormat() + ";";
								String value = StringMapCodec.serializeList(columns.get(i));
								sub.put(id, value);
							}
							break;
						default:
							throw new Error(subcategory.layout + " is not handled appropriately in getData");
						}
						return StringMapCodec.serialize(sub);
					}
				}
				// Only the first category with the matching name is searched; a missing
				// subcategory there ends the search with the empty result.
				break;
			}
		}
		return "";
	}

	/**
	 * Replaces the SubCategory whose name is the same as the sent Subcategory within the Category
	 * with the Category.name which are also the same.
	 * @param categName Category name to fetch and search in for the replacement Subcategory.
	 * @param newCategory The Subcategory to replace in the proper categName.
	 */
	public void replace(String categName, Subcategory newCategory) {
		// Merges into the first matching subcategory of every category named categName; if none
		// matches, nothing is added.
		String name = newCategory.getName();
		for (Category category : getCategories()) {
			if (category.name.equals(categName)) {
				for (Subcategory subcategory : category.getSubcategories()) {
					if (subcategory.getName().equals(name)) {
						subcategory.merge(newCategory);
						break;
					}
				}
			}
		}
	}

	public static class Category {
		private List<Subcategory> subcategories = new ArrayList<Subcategory>();
		String name;

		public Category(int ordinal, String name) {
			Preconditions.checkNotNull(name);
			this.name = name;
		}

		public void addSubcategory(Subcategory... subcategories) {
			this.subcategories.addAll(Arrays.asList(subcategories));
	    }

		public List<Subcategory> getSubcategories() {
			return new ArrayList<Subcategory>(subcategories);
		}
	}

	/**
	 * Selects how getData reads a Subcategory's data: LIST expects a Map, TABLE a Table.
	 */
	enum DataLayout {
		LIST,
		TABLE;

		/**
		 * Returns the lowercase representation of an enum value.
		 * @return Lowercase representation of the enum name
		 */
		@Override
		public String toString() {
			// Used when the layout is printed, e.g. TABLE becomes "table" in the getData error
			// message.
			return this.name().toLowerCase();
		}
	}

	/**
	 * Column format codes that getData appends to table column ids; DEFAULT adds nothing.
	 */
	public enum DataFormat {
		PERCENT("%"),
		BYTES("b"),
		NUMERIC("#"),
		TIMESTAMP("t"),
		TRANSLATABLE("!"),
		ACTIONS("a"),
		ITEMID("i"),
		DEFAULT("");

		private String wireFormat;

		DataFormat(String wireFormat) {
			this.wireFormat = wireFormat;
		}

		/**
		 * Private, yet reachable from getData because nested types share access within the
		 * enclosing class.
		 */
		private String getWireFormat() {
			return wireFormat;
		}
	}

	public static class Table {
		private List<String> columnNames;
		private List<DataFormat> columnTypes;
		private List<List<Object>> rows;


		public Table(String[] columnNames, DataFormat[] columnTypes, List<Object>[] rows) {
			// Arrays.asList keeps the names and rows arrays as backing storage, so later writes to
			// those arrays show up in the table.
			this(Arrays.asList(columnNames), Arrays.asList(columnTypes), Arrays.asList(rows));
		}


		public Table(String[] columnNames, DataFormat[] columnTypes, List<List<Object>> rows) {
			// Null column types are allowed here and become all DEFAULT in the main constructor.
			this(Arrays.asList(columnNames), columnTypes == null ? null : Arrays.asList(columnTypes), rows);
		}


		public Table(List<String> columnNames, List<DataFormat> columnTypes, List<List<Object>> rows) {
			// Names and rows are stored as given, while column types are copied so the padding
			// below never changes the caller's list.
			this.columnNames = columnNames;
			if (columnTypes != null) {
				this.columnTypes = new ArrayList<DataFormat>(columnTypes);
			} else {
				this.columnTypes = new ArrayList<DataFormat>();
			}
			this.rows = rows;
			// Ensures every column has a type: missing or null entries become DEFAULT, e.g. names
			// [A, B, C] with types [PERCENT, null] end as [PERCENT, DEFAULT, DEFAULT]. getData
			// relies on this when it reads columnTypes.get(i).
			for (int i = 0; i < this.columnNames.size(); i++)
				if (this.columnTypes.size() - 1 >= i && this.columnTypes.get(i) != null)
					continue;
				else if (this.columnTypes.size() - 1 < i)
					this.columnTypes.add(i, DataFormat.DEFAULT);
				else
					this.columnTypes.set(i, DataFormat.DEFAULT);
		}
	}

	public static class Subcategory {
		int sortOrder;
		String name;
		DataLayout layout;
		private Object data;
		ArrayList<ActionDefinition> actionDefinitions = new ArrayList<ActionDefinition>();


		public static Subcategory getListSubcategory(int ordinal, String name, Map<String, Object> data) {
			// Null data becomes an empty map, so getData iterates nothing instead of failing on
			// null.
			if (data == null)
				data = new HashMap<String, Object>();
			return new Subcategory(ordinal, name, DataLayout.LIST, data);
		}


		public static Subcategory getTableSubcategory(int ordinal, String name, Table data) {
			// Null becomes an empty table with no columns, so getData emits no column entries.
			if (data == null)
				data = new Table(new ArrayList<String>(), new ArrayList<DataFormat>(), new ArrayList<List<Object>>());
			return new Subcategory(ordinal, name, DataLayout.TABLE, data);
		}


		private Subcategory(int ordinal, String name, DataLayout layout, Object data) {
			Preconditions.checkNotNull(name, layout);
			sortOrder = ordinal;
			this.name = name;
			this.data = data;
			this.layout = layout;
		}


		/**
		 * Returns the live list, so additions made through it change this subcategory.
		 */
		ArrayList<ActionDefinition> getActionDefinitions() {
			return actionDefinitions;
		}


		/**
		 * This is the wire representation of ACTIONS within each Subcategory.
		 */
		static class ActionDefinition {
            public String fullLabel = "";
            public String shortLabel = "";
            public String description = "";
            public String confirmation = "";
            public ActionIcon actionIcon = ActionIcon.DEFAULT;
            public String typeID = "";

			public ActionDefinition(String fullLabel, String shortLabel, String description, String confirmation,
			        ActionIcon actionIcon, String type_id) {
                this.fullLabel = fullLabel;
                this.shortLabel = shortLabel;
                this.description = description;
                this.confirmation = confirmation;
                this.actionIcon = actionIcon;
                this.typeID = type_id;
			}

			/**
			 * Encodes the six fields through StringMapCodec under fixed keys such as label and
			 * type_id; the icon goes out as its wire code, which is empty for DEFAULT.
			 */
			public String serialize() {
				SortedStringMap blob = new SortedStringMap();
				blob.put("label", this.fullLabel);
                blob.put("short_label", this.shortLabel);
				blob.put("description", this.description);
				blob.put("confirmation", this.confirmation);
				blob.put("icon", this.actionIcon.getWireFormat());
                blob.put("type_id", this.typeID);
				
				return StringMapCodec.serialize(blob);
			}
		}

		enum ActionIcon {
			PROCESS_KILL("process_kill"),
			PROCESS_STOP("process_stop"),
			SERVICE_START("service_start"),
			SERVICE_STOP("service_stop"),
			SERVICE_PAUSE("service_pause"),
			SERVICE_RESTART("service_restart"),
			SERVICE_RESUME("service_resume"),
			PROGRAM_UNINSTALL("program_uninstall"),
			DEFAULT("");

			private String m_wireFormat;

			ActionIcon(String wireFormat) {
				m_wireFormat = wireFormat;
			}

			private String getWireFormat() {
				return m_wireFormat;
			}
		}

		public String getName() {
			return name;
		}


		/**
		 * Copies every field, including name and sort order, so this object keeps its place in the
		 * category list while taking the replacement's content; the action list is shared, not
		 * copied.
		 */
		public void merge(Subcategory replacement) {
			this.actionDefinitions = replacement.actionDefinitions;
			this.data= replacement.data;
			this.layout = replacement.layout;
			this.name =replacement.name;
			this.sortOrder = replacement.sortOrder;
		}
	}
}
